/*
 * Runs WindowFocusPredicate under Robolectric on a fresh View that is never added to a window.
 * With no conditions the predicate accepts the view and logs nothing under the LifecycleMetric
 * tag. Requiring HAS_WINDOW_FOCUS rejects the view and writes exactly one entry under that tag.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WindowFocusPredicateTest {
    @Test
    public void onlyRequiredFocusRejectsAndLogsOnce() {
        View view = new View(RuntimeEnvironment.getApplication());
        assertTrue(new WindowFocusPredicate(Collections.emptyList()).test(view));
        assertEquals(0, ShadowLog.getLogsForTag("LifecycleMetric").size());
        // A view outside any window cannot hold window focus, so this required condition fails.
        assertFalse(new WindowFocusPredicate(Collections.singletonList(LifecycleCondition.HAS_WINDOW_FOCUS)).test(view));
        assertEquals(1, ShadowLog.getLogsForTag("LifecycleMetric").size());
    }
}
