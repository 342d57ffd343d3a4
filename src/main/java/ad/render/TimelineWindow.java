package ad.render;

/**
 * A memberless class used as the window type in getWindow.
 */
public class TimelineWindow {
}
