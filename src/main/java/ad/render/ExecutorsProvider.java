/*
 * Provider whose get result is chosen by the kind fixed at construction.
 */
package ad.render;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class ExecutorsProvider implements Provider {
    public final int kind;

    public ExecutorsProvider(int kind) {
        this.kind = kind;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        // Kind 0 yields an empty set, and kinds 1 to 3 call f, c and h on ExecutorsRegistrar; any
        // other value, negative ones included, falls through to b.
        switch (this.kind) {
            case 0:
                return Collections.EMPTY_SET;
            case 1:
                return ExecutorsRegistrar.f();
            case 2:
                return ExecutorsRegistrar.c();
            case 3:
                return ExecutorsRegistrar.h();
            default:
                return ExecutorsRegistrar.b();
        }
    }
}
