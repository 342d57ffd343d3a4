/*
 * Checks that the CodeConstants keys are values derived through KeyValues.keyOf and not raw codes,
 * that the ten listed keys are all different, and that sameValue compares two keys by their
 * derived values.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class CodeConstantsTest {
    @Test
    public void keysAreDerivedAndDistinct() {
        assertEquals(KeyValues.keyOf(4), CodeConstants.keyBack);
        // keyOf(4) is not the plain number 4, so comparing a constant against a raw key code would
        // fail.
        assertNotEquals(4L, CodeConstants.keyBack);
        // A Set drops duplicates, so a size of 10 shows that no two of the ten constants collide.
        assertEquals(10, Set.of(CodeConstants.keyBack, CodeConstants.keyDirectionUp, CodeConstants.keyDirectionDown,
                CodeConstants.keyDirectionLeft, CodeConstants.keyDirectionRight, CodeConstants.keyDirectionCenter,
                CodeConstants.keyTab, CodeConstants.keyEnter, CodeConstants.keyEscape, CodeConstants.keyNumPadEnter).size());
        assertTrue(CodeConstants.sameValue(CodeConstants.keyEnter, KeyValues.keyOf(66)));
        assertFalse(CodeConstants.sameValue(CodeConstants.keyEnter, CodeConstants.keyNumPadEnter));
    }
}
