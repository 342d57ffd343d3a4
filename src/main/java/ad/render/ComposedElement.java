package ad.render;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * A modifier element whose content is made by its block inside a composition.
 */
public final class ComposedElement implements UiModifier {
    public final Function1 onPositioned;
    public final Function3 block;

    public ComposedElement(Function1 onPositioned, Function3 block) {
        this.onPositioned = onPositioned;
        this.block = block;
    }
}
