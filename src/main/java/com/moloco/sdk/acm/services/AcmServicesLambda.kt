/*
 * Counts one "vast_ad_loaded" event in the loader's metrics recorder.
 */
package com.moloco.sdk.acm.services

import com.moloco.sdk.acm.recorder.MetricsRecorderImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastAdLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Kind 8: tells the metrics services that a VAST ad loaded. */
class AcmServicesLambda(
    private val loader: VastAdLoader,
    private val ad: VastAd,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * A null recorder skips the count through the safe call; a non-null recorder of another type
     * throws ClassCastException at the cast.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (loader.metricsRecorder as MetricsRecorderImpl?)?.count("vast_ad_loaded")
    }
}
