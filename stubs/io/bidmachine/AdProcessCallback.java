// Stand-in for the BidMachine SDK: an ad's process callback.
package io.bidmachine;

public interface AdProcessCallback {
    void processLoadSuccess();
}
