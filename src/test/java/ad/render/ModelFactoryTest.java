/*
 * Checks that ModelFactory picks its product by the position given to its constructor. Positions
 * 0, 1 and 2 return fixed model types whatever class is requested. Positions 5 and 3 build the
 * requested class itself.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelFactoryTest {
    public static class Custom extends BaseModel {
    }

    private abstract static class Broken extends BaseModel {
    }

    @Test
    public void fixedPositionsAndConstructedClasses() {
        // Position 0 yields a model that has stateAutomaticallySaved set.
        assertTrue(((androidx.fragment.app.y) new ModelFactory(0).create(Custom.class)).stateAutomaticallySaved);
        assertEquals(PlainModel.class, new ModelFactory(1).create(Custom.class).getClass());
        assertEquals(BasicModel.class, new ModelFactory(2).create(Custom.class).getClass());
        assertEquals(Custom.class, new ModelFactory(5).create(Custom.class).getClass());
        // Broken is abstract, so building it fails with a RuntimeException. Custom is public with
        // an implicit no-argument constructor, so it can be built.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new ModelFactory(3).create(Broken.class));
        assertTrue(e.getMessage().startsWith("Cannot create an instance of "));
    }
}
