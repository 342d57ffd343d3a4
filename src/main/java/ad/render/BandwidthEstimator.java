/*
 * Holds the state for estimating bandwidth per network type: a sample window, the current bitrate
 * estimate and counters for a sample in progress. initialBitrateEstimate gives a starting estimate
 * for a network type, and notifyBandwidthSample keeps the most recent reported sample as a single
 * array.
 */
package ad.render;

import android.content.Context;
import android.os.SystemClock;

/**
 * Estimates bandwidth per network type from transferred samples.
 */
public final class BandwidthEstimator {
    public final Context context;
    public final boolean resetOnNetworkTypeChange;
    public final Object clock = SystemClock.class;
    public final SampleWindow sampleWindow = new SampleWindow();
    public int networkType;
    public String countryCode;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartTimeMs;
    public long sampleBytesTransferred;
    public long accumulatedBytes;
    public long accumulatedTimeMs;
    /** The last reported sample: elapsed ms, bytes, bitrate estimate. */
    public long[] lastSample;

    public BandwidthEstimator(Context context, boolean resetOnNetworkTypeChange) {
        this.context = context;
        this.resetOnNetworkTypeChange = resetOnNetworkTypeChange;
    }

    /** The starting estimate in bits per second for a network type. */
    public long initialBitrateEstimate(int networkType) {
        // Listed types map straight to a rate, so type 3 gives 100,000 bits per second and types 9
        // and 10 share 20,000,000.
        switch (networkType) {
            case 2:
            case 7:
                return 10_000_000L;
            case 3:
                return 100_000L;
            case 4:
                return 1_000_000L;
            case 5:
                return 4_000_000L;
            case 9:
            case 10:
                return 20_000_000L;
            default:
                // Any unlisted type, such as 6, gets the same 1,000,000 as type 4.
                return 1_000_000L;
        }
    }

    public void notifyBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
        // Each call replaces the earlier sample with a new array, widening the int elapsed time to
        // long.
        lastSample = new long[] {elapsedMs, bytesTransferred, bitrateEstimate};
    }
}
