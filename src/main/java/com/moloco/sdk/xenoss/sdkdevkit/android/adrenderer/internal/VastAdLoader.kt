package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import ad.render.AtomicStateFlow
import ad.render.ge2
import com.moloco.sdk.internal.FailureOutcome
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoadListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.AdRendererError

class VastConfig(@JvmField val extrasConfig: Any?)

class AdExt(@JvmField val vastConfig: VastConfig?)

class LoaderAd(@JvmField val ext: AdExt)

/** Loads one VAST ad: [fetchVast] gives the main ad's outcome; the result and state are kept here. */
class VastAdLoader(
    @JvmField val ad: LoaderAd,
    @JvmField val metricsRecorder: Any?,
    @JvmField val fetchVast: suspend () -> Outcome
) {
    @Volatile
    @JvmField
    var loadResult: Outcome? = null

    @JvmField
    var loadToShowTimer: Any? = null

    @JvmField
    val isLoaded = AtomicStateFlow(false)

    companion object {
        /** A failed main load: the extras load is cancelled, the failure stored, then the listener told. */
        @JvmStatic
        fun handleLoadError(loader: VastAdLoader, extrasLoad: ge2, listener: AdLoadListener, error: AdRendererError) {
            extrasLoad.b(null)
            loader.loadResult = FailureOutcome(error)
            listener.onLoadFailed(error)
        }
    }
}
