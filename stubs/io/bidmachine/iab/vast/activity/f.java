// Stand-in for the BidMachine SDK's VAST view component (R8-renamed f): t() releases it.
package io.bidmachine.iab.vast.activity;

public class f {
    public boolean released;

    public void t() {
        released = true;
    }
}
