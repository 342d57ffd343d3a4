/*
 * Builds and resolves composed UI modifiers. withContent appends a ComposedElement, and
 * resolveAmbient folds a modifier through a composer.
 */
package ad.render;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public abstract class ComposeHelpers {
    public static final int zero = 0;

    public static final UiModifier withContent(UiModifier modifier, Function1 onPositioned, Function3 block) {

        return modifier.then(new ComposedElement(onPositioned, block));
    }

    public static final UiModifier resolveAmbient(UiComposer composer, UiModifier modifier) {
        // If every element passes NOT_COMPOSED, the modifier is returned unchanged and no group is
        // opened.
        if (!modifier.all(ModifierPredicates.NOT_COMPOSED)) {
            composer.startGroup(1219399079);
            ComposerCallback factory = new ComposerCallback(composer, 3);
            Object folded = modifier.foldIn(EmptyModifier.INSTANCE, factory);
            // Closes the group opened above; these two calls must stay paired around the fold.
            composer.endGroup(false);
            return (UiModifier) folded;
        }
        return modifier;
    }
}
