/*
 * Passes a view unless window focus is among the required flags and the view lacks focus. Each
 * failure is logged.
 */
package ad.render;

import android.view.View;

import java.util.List;
import java.util.Objects;

public final class WindowFocusPredicate implements ViewPredicate {
    public static final DefaultKeyedLogger logger = new DefaultKeyedLogger("LifecycleMetric");
    public final List requiredFlags;

    public WindowFocusPredicate(List requiredFlags) {
        Objects.requireNonNull(requiredFlags);
        this.requiredFlags = requiredFlags;
    }

    @Override
    public boolean test(View view) {
        if (!this.requiredFlags.contains(LifecycleCondition.HAS_WINDOW_FOCUS) || view.hasWindowFocus()) {
            return true;
        }
        // A failing check logs the view with code 4 before returning false; a view that passes is
        // never logged.
        logger.info(null, new LogMessage(4, view));
        return false;
    }
}
