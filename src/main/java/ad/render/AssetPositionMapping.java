/*
 * Fills a table once, at class load, that gives each of the four corner positions a case number
 * from 1 to 4; every other ordinal stays 0.
 */
package ad.render;

import com.explorestack.protobuf.adcom.NativeAssetPosition;

/**
 * Maps {@link NativeAssetPosition} ordinals to the case numbers of a switch over them.
 */
public abstract class AssetPositionMapping {

    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[NativeAssetPosition.values().length];
        // Each assignment has its own try, so a constant missing from the enum at run time leaves
        // its slot at 0 and class initialization still succeeds.
        try {
            mapping[NativeAssetPosition.ASSET_POSITION_TOP_LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeAssetPosition.ASSET_POSITION_TOP_RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeAssetPosition.ASSET_POSITION_BOTTOM_LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeAssetPosition.ASSET_POSITION_BOTTOM_RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }

}
