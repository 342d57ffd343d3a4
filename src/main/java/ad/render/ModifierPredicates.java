/*
 * Holds a predicate that accepts every element except ComposedElement instances.
 */
package ad.render;

import kotlin.jvm.functions.Function1;

public final class ModifierPredicates {
    public static final Function1 NOT_COMPOSED = element -> !(element instanceof ComposedElement);

    private ModifierPredicates() {
    }
}
