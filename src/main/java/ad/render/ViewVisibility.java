/*
 * Static helpers that show a view or hide it as GONE, which also frees its layout space; a null
 * view is ignored.
 */
package ad.render;

import android.view.View;

public final class ViewVisibility {
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private ViewVisibility() {
    }
}
