/*
 * A shared, stateless identity modifier: chaining yields the other modifier, and folding returns
 * the initial value without calling the operation.
 */
package ad.render;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The modifier with no elements.
 */
public final class EmptyModifier implements UiModifier {
    public static final EmptyModifier INSTANCE = new EmptyModifier();

    private EmptyModifier() {
    }

    @Override
    public UiModifier then(UiModifier other) {
        return other;
    }

    @Override
    public boolean all(Function1 predicate) {
        // With no elements to test, the predicate is never called.
        return true;
    }

    @Override
    public Object foldIn(Object initial, Function2 operation) {
        return initial;
    }
}
