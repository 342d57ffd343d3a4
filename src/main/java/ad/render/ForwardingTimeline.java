/*
 * Answers every Timeline query by calling a wrapped timeline with the same arguments. Subclasses
 * can override only getIndexOfPeriod, getPeriod, getUidOfPeriod and getWindow. The window and
 * period counts and the first, last, next and previous window lookups are final. A subclass can
 * therefore change what periods and windows hold, but not how many there are or their order.
 */
package ad.render;

/**
 * A basic {@link Timeline} implementation that forwards all methods to another timeline.
 */
public abstract class ForwardingTimeline extends Timeline {

  /**
   * Fixed at construction; each call goes to it unchanged and its result is returned as is.
   */
  public final Timeline delegate;

  /** @param timeline The timeline to forward methods to. */
  public ForwardingTimeline(Timeline timeline) {
    this.delegate = timeline;
  }

  @Override
  public final int getFirstWindowIndex(boolean shuffleModeEnabled) {
    return delegate.getFirstWindowIndex(shuffleModeEnabled);
  }

  @Override
  public int getIndexOfPeriod(Object uid) {
    return delegate.getIndexOfPeriod(uid);
  }

  @Override
  public final int getLastWindowIndex(boolean shuffleModeEnabled) {
    return delegate.getLastWindowIndex(shuffleModeEnabled);
  }

  @Override
  public final int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
    return delegate.getNextWindowIndex(windowIndex, repeatMode, shuffleModeEnabled);
  }

  @Override
  public TimelinePeriod getPeriod(int periodIndex, TimelinePeriod period, boolean setIds) {
    return delegate.getPeriod(periodIndex, period, setIds);
  }

  @Override
  public final int getPeriodCount() {
    return delegate.getPeriodCount();
  }

  @Override
  public final int getPreviousWindowIndex(int windowIndex, int repeatMode) {
    return delegate.getPreviousWindowIndex(windowIndex, repeatMode);
  }

  @Override
  public Object getUidOfPeriod(int periodIndex) {
    return delegate.getUidOfPeriod(periodIndex);
  }

  @Override
  public TimelineWindow getWindow(int windowIndex, TimelineWindow window, long defaultPositionProjectionUs) {
    return delegate.getWindow(windowIndex, window, defaultPositionProjectionUs);
  }

  @Override
  public final int getWindowCount() {
    return delegate.getWindowCount();
  }

}
