/*
 * Checks two small value types: every ZeroFloatKey equals and hashes like any other, and
 * WaiterEventBox's text wraps its waiter's own toString.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ValueTypesTest {
    @Test
    public void zeroFloatKeysAreAllEqual() {
        assertEquals(new ZeroFloatKey(), new ZeroFloatKey());
        assertEquals(new ZeroFloatKey().hashCode(), new ZeroFloatKey().hashCode());
        // 0f autoboxes to a Float, so equality must reject other types even when they hold zero.
        assertNotEquals(new ZeroFloatKey(), 0f);
    }

    @Test
    public void waiterEventBoxShowsItsWaiter() {
        Waiter waiter = new Waiter() {
            @Override
            public String toString() {
                return "w1";
            }
        };
        assertEquals("WaiterEB(w1)", new WaiterEventBox(waiter).toString());
    }
}
