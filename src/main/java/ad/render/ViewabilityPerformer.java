/*
 * Pairs a tracker entry with an integer code as one value whose fields are both final.
 */
package ad.render;

public final class ViewabilityPerformer {
    public final TrackerEntry tracker;
    public final int code;

    public ViewabilityPerformer(TrackerEntry tracker, int code) {
        this.tracker = tracker;
        this.code = code;
    }
}
