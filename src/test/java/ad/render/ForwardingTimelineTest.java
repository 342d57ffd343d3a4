/*
 * Checks that ForwardingTimeline, created through an empty anonymous subclass, answers every
 * Timeline query with exactly what the wrapped timeline returns.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ForwardingTimelineTest {
    private static final TimelinePeriod PERIOD = new TimelinePeriod();
    private static final TimelineWindow WINDOW = new TimelineWindow();

    /**
     * Returns distinct constants, or values computed from the arguments, so each forwarded call
     * can be told apart. getPeriod and getWindow ignore their arguments and return the shared
     * PERIOD and WINDOW, so assertSame proves the result was passed through unchanged.
     */
    private static final class Fixed extends Timeline {
        public int getFirstWindowIndex(boolean shuffle) { return shuffle ? 1 : 2; }
        public int getIndexOfPeriod(Object uid) { return 3; }
        public int getLastWindowIndex(boolean shuffle) { return 4; }
        public int getNextWindowIndex(int index, int repeat, boolean shuffle) { return index + repeat; }
        public TimelinePeriod getPeriod(int index, TimelinePeriod period, boolean setIds) { return PERIOD; }
        public int getPeriodCount() { return 5; }
        public int getPreviousWindowIndex(int index, int repeat) { return index - repeat; }
        public Object getUidOfPeriod(int index) { return "uid" + index; }
        public TimelineWindow getWindow(int index, TimelineWindow window, long projection) { return WINDOW; }
        public int getWindowCount() { return 6; }
    }

    @Test
    public void everyQueryComesFromTheWrappedTimeline() {
        Timeline t = new ForwardingTimeline(new Fixed()) { };
        assertEquals(1, t.getFirstWindowIndex(true));
        assertEquals(3, t.getIndexOfPeriod("x"));
        assertEquals(4, t.getLastWindowIndex(false));
        // getNextWindowIndex is index + repeat, so 5 and 2 give 7. Likewise,
        // getPreviousWindowIndex gives 5 - 2 = 3.
        assertEquals(7, t.getNextWindowIndex(5, 2, false));
        assertSame(PERIOD, t.getPeriod(0, null, false));
        assertEquals(5, t.getPeriodCount());
        assertEquals(3, t.getPreviousWindowIndex(5, 2));
        assertEquals("uid2", t.getUidOfPeriod(2));
        assertSame(WINDOW, t.getWindow(0, null, 0));
        assertEquals(6, t.getWindowCount());
    }
}
