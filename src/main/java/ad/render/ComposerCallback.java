package ad.render;

import kotlin.jvm.functions.Function2;

/**
 * Folds a modifier chain, replacing each composed element with what its block makes in the composer.
 */
public final class ComposerCallback implements Function2 {
    public final UiComposer composer;
    public final int kind;

    public ComposerCallback(UiComposer composer, int kind) {
        this.composer = composer;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object acc, Object element) {
        UiModifier next = (UiModifier) element;
        if (element instanceof ComposedElement) {
            UiModifier made = (UiModifier) ((ComposedElement) element).block.invoke(EmptyModifier.INSTANCE, composer, 0);
            next = ComposeHelpers.resolveAmbient(composer, made);
        }
        return ((UiModifier) acc).then(next);
    }
}
