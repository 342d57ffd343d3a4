package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.touch

/** A touch gesture in progress: the pointer's positions and whether it started and moved. */
class TouchGestureState {
    class PointerHistory {
        @JvmField val positions = ArrayList<Pair<Float, Float>>()

        fun reset() = positions.clear()
    }

    @JvmField val pointerHistory = PointerHistory()
    @JvmField var started = false
    @JvmField var moved = false
}
