package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Runs actions after a delay in its scope. */
class TimeoutScheduler(private val scope: CoroutineScope) {
    fun schedule(delayMs: Long, action: Runnable): Job = scope.launch {
        delay(delayMs)
        action.run()
    }
}

/** Coordinates one ad load and, when it has a scheduler, its timeout. */
class AdLoadCoordinator(private val scheduler: TimeoutScheduler?) {
    @Volatile
    @JvmField
    var timedOut = false

    companion object {
        @JvmStatic
        fun timeoutScheduler(coordinator: AdLoadCoordinator): TimeoutScheduler? = coordinator.scheduler
    }
}
