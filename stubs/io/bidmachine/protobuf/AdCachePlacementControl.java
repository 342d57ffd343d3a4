// Stand-in for the BidMachine SDK's protobuf messages: a placement's cache control.
package io.bidmachine.protobuf;

public class AdCachePlacementControl {
    public final int maxRetainCount;
    public final int maxCacheSize;

    public AdCachePlacementControl(int maxRetainCount, int maxCacheSize) {
        this.maxRetainCount = maxRetainCount;
        this.maxCacheSize = maxCacheSize;
    }
}
