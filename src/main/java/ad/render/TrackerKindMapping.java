/*
 * Holds a public three-entry int array and cannot be instantiated.
 */
package ad.render;

public final class TrackerKindMapping {
    public static final int[] $SwitchMap$ad$render$TrackerKind = {1, 2, 3};

    private TrackerKindMapping() {
    }
}
