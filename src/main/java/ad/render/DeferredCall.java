package ad.render;

import com.ironsource.B;

import java.util.Map;

/**
 * Runs one of two {@link B} calls with the given map, picked by {@code mode}.
 */
public final class DeferredCall implements Runnable {

    public final int mode;
    public final B target;
    public final Map params;

    public DeferredCall(B target, Map params, int mode) {
        this.mode = mode;
        this.target = target;
        this.params = params;
    }

    @Override
    public final void run() {
        // Mode 0 calls B.d; every other mode calls B.c, so unknown modes are not rejected.
        switch (this.mode) {
            case 0:
                B.d(this.target, this.params);
                return;
            default:
                B.c(this.target, this.params);
                return;
        }
    }
}
