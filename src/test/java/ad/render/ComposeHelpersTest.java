/*
 * Checks that ComposeHelpers.resolveAmbient returns a modifier with no composed elements as the
 * same object, and replaces each ComposedElement by what its factory returns. The factory runs
 * inside exactly one group on the UiComposer, and that group is closed afterwards.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ComposeHelpersTest {
    private static final class Plain implements UiModifier {
    }

    /**
     * Folds the chain from the left and collects each element in order, so tests can compare
     * chains element by element.
     */
    private static List<Object> elements(UiModifier modifier) {
        List<Object> list = new ArrayList<>();
        modifier.foldIn(list, (acc, element) -> {
            list.add(element);
            return acc;
        });
        return list;
    }

    @Test
    public void plainModifierIsReturnedUnchanged() {
        UiModifier plain = new Plain();
        UiComposer composer = new UiComposer();
        assertSame(plain, ComposeHelpers.resolveAmbient(composer, plain));
    }

    @Test
    public void composedElementsAreReplacedInsideOneGroup() {
        Plain first = new Plain();
        Plain made = new Plain();
        UiComposer composer = new UiComposer();
        List<Object> seen = new ArrayList<>();
        UiModifier chain = ComposeHelpers.withContent(first, info -> null, (m, c, i) -> {
            seen.add(((UiComposer) c).groups.peek());
            return made;
        });
        // withContent adds a ComposedElement after first, not the finished modifier.
        assertTrue(elements(chain).get(1) instanceof ComposedElement);
        UiModifier resolved = ComposeHelpers.resolveAmbient(composer, chain);
        assertEquals(List.of(first, made), elements(resolved));
        // The factory ran once and saw one open group whose top entry is the asserted value.
        assertEquals(List.of(1219399079), seen);
        // An empty stack shows the group was closed after the factory returned.
        assertTrue(composer.groups.isEmpty());
    }
}
