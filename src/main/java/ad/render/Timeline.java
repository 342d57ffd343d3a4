/*
 * Every member is abstract, so subclasses define the whole model: the counts of windows and
 * periods, stepping between window indexes under a repeat mode and shuffle flag, and mapping
 * period indexes to uids and back.
 */
package ad.render;

/**
 * A media timeline of windows and periods.
 */
public abstract class Timeline {
    public abstract int getFirstWindowIndex(boolean shuffleModeEnabled);

    public abstract int getIndexOfPeriod(Object uid);

    public abstract int getLastWindowIndex(boolean shuffleModeEnabled);

    public abstract int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled);

    public abstract TimelinePeriod getPeriod(int periodIndex, TimelinePeriod period, boolean setIds);

    public abstract int getPeriodCount();

    public abstract int getPreviousWindowIndex(int windowIndex, int repeatMode);

    public abstract Object getUidOfPeriod(int periodIndex);

    public abstract TimelineWindow getWindow(int windowIndex, TimelineWindow window, long defaultPositionProjectionUs);

    public abstract int getWindowCount();
}
