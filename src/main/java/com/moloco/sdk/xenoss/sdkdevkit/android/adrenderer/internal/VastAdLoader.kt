package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import com.moloco.sdk.internal.FailureOutcome
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoadListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.AdRendererError
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow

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
    val isLoaded = MutableStateFlow(false)

    companion object {
        /** A failed main load: the extras load is cancelled, the failure stored, then the listener told. */
        @JvmStatic
        fun handleLoadError(loader: VastAdLoader, extrasLoad: Deferred<*>, listener: AdLoadListener, error: AdRendererError) {
            extrasLoad.cancel(null)
            loader.loadResult = FailureOutcome(error)
            listener.onLoadFailed(error)
        }
    }
}
