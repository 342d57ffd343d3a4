// Stand-in for the BidMachine SDK's AdCOM protobuf messages (com.explorestack.protobuf.adcom): a native asset's position.
package com.explorestack.protobuf.adcom;

public enum NativeAssetPosition {
    ASSET_POSITION_INVALID,
    ASSET_POSITION_TOP_LEFT,
    ASSET_POSITION_TOP_RIGHT,
    ASSET_POSITION_BOTTOM_LEFT,
    ASSET_POSITION_BOTTOM_RIGHT
}
