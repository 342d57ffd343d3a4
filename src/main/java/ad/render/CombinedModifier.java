/*
 * Joins two modifier chains so that every query runs outer before inner.
 */
package ad.render;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two modifier chains, the outer one first.
 */
public final class CombinedModifier implements UiModifier {
    public final UiModifier outer;
    public final UiModifier inner;

    public CombinedModifier(UiModifier outer, UiModifier inner) {
        this.outer = outer;
        this.inner = inner;
    }

    @Override
    public boolean all(Function1 predicate) {
        // Short-circuits: inner is never checked once outer fails the predicate.
        return outer.all(predicate) && inner.all(predicate);
    }

    @Override
    public Object foldIn(Object initial, Function2 operation) {
        // The outer fold's result seeds the inner fold, so outer's elements are visited first.
        return inner.foldIn(outer.foldIn(initial, operation), operation);
    }
}
