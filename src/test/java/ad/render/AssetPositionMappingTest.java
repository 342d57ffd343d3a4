/*
 * Pins the enum switch mapping table to the exact array shown.
 */
package ad.render;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AssetPositionMappingTest {
    @Test
    public void cornersMapToCasesOneToFour() {
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, AssetPositionMapping.$EnumSwitchMapping$0);
    }
}
