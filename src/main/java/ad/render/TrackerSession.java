package ad.render;

import java.util.ArrayList;

/**
 * The trackers of one viewability session and the settings they are measured with.
 */
public final class TrackerSession {
    public final ArrayList trackers;
    public final Object settings;

    public TrackerSession(ArrayList trackers, Object settings) {
        this.trackers = trackers;
        this.settings = settings;
    }
}
