package com.moloco.sdk.acm.http

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoadListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdLoadCoordinator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.VastAdLoadError

/** Kind 8: an ad load's timeout fires; the coordinator is marked and the listener told. */
class AcmHttpLambda(private val kind: Int, private val listener: AdLoadListener, private val coordinator: AdLoadCoordinator) : Runnable {
    override fun run() {
        coordinator.timedOut = true
        listener.onLoadFailed(VastAdLoadError.VAST_AD_LOAD_TIMEOUT_ERROR)
    }
}
