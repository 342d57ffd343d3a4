package ad.render;

/**
 * Runs a dispatched target; kind 18 runs a deferred callback's callback.
 */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DispatchRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((DeferredCallback) target).callback.run();
    }
}
