/*
 * Wraps a single TrackerKind that cannot change after construction.
 */
package ad.render;

public final class TrackerEntry {
    public final TrackerKind kind;

    public TrackerEntry(TrackerKind kind) {
        this.kind = kind;
    }
}
