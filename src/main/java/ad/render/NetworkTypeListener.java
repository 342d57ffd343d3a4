/*
 * Holds one BandwidthEstimator reference, which is set once in the constructor and never
 * reassigned.
 */
package ad.render;

public final class NetworkTypeListener {
    public final BandwidthEstimator bandwidthEstimator;

    public NetworkTypeListener(BandwidthEstimator bandwidthEstimator) {
        this.bandwidthEstimator = bandwidthEstimator;
    }
}
