// Stand-in for androidx.core's WindowInsetsCompat: the top system inset and whether they are consumed.
package androidx.core.view;

public class WindowInsetsCompat {
    private final int systemWindowInsetTop;
    private final boolean consumed;

    /**
     * Unlike androidx, which lacks this public constructor, the stub stores just these two values.
     */
    public WindowInsetsCompat(int systemWindowInsetTop, boolean consumed) {
        this.systemWindowInsetTop = systemWindowInsetTop;
        this.consumed = consumed;
    }

    public int getSystemWindowInsetTop() {
        return systemWindowInsetTop;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WindowInsetsCompat && ((WindowInsetsCompat) other).systemWindowInsetTop == systemWindowInsetTop
                && ((WindowInsetsCompat) other).consumed == consumed;
    }

    @Override
    public int hashCode() {
        return systemWindowInsetTop * 2 + (consumed ? 1 : 0);
    }
}
