/*
 * Works out what fraction of a view's area lies inside its globally visible rectangle. start sets
 * running, registers the monitor as a pre-draw listener and measures once straight away; stop
 * clears running and unregisters it. The fraction is volatile, so other threads read the latest
 * measurement.
 */
package ad.render;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

/**
 * Measures the share of a view's area that is on screen, before each draw while started.
 */
public final class VisibilityMonitor implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final Object scope;
    public final Object settings;
    public final List performers;
    public final SharedCallback callback;
    public volatile boolean running;
    public volatile float visibleFraction;

    public VisibilityMonitor(View view, Object scope, Object settings, List performers, SharedCallback callback) {
        this.view = view;
        this.scope = scope;
        this.settings = settings;
        this.performers = performers;
        this.callback = callback;
    }

    public void start() {
        running = true;
        view.getViewTreeObserver().addOnPreDrawListener(this);
        measure();
    }

    public void stop() {
        running = false;
        view.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        measure();
        return true;
    }

    private void measure() {
        Rect visible = new Rect();
        // The product is taken as a long so a large width times height cannot overflow an int. A
        // zero-size view gives area 0 and a fraction of 0. For example, a 200x100 view with a
        // visible rectangle of 200x50 gives 10000/20000 = 0.5.
        long area = (long) view.getWidth() * view.getHeight();
        visibleFraction = area > 0 && view.getGlobalVisibleRect(visible)
                ? (float) visible.width() * visible.height() / area : 0f;
    }
}
