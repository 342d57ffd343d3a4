/*
 * Declares a single yes-or-no test that callers can apply to any Android View.
 */
package ad.render;

import android.view.View;

public interface ViewPredicate {
    boolean test(View view);
}
