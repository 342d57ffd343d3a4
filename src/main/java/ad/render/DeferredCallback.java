package ad.render;

/**
 * A callback to run later on its executor.
 */
public final class DeferredCallback {
    public final Object executor;
    public final Runnable callback;

    public DeferredCallback(Object executor, Runnable callback) {
        this.executor = executor;
        this.callback = callback;
    }
}
