/*
 * Builds suspend lambdas for VAST ad loading and for delayed queued work. vastAdLoadLambda returns
 * early if the loader already holds a success. Otherwise it starts the main ad load and the extras
 * load together, merges them on success, stores the result on the loader and runs an IO-dispatcher
 * step. Only after that does it set isLoaded and notify the listener. A timeout stores a
 * FailureOutcome and reports it directly, while other failures go to VastAdLoader.handleLoadError.
 * adLoadCoordinatorLambda prepares first, then schedules a timeout. delayedRunnableLambda runs a
 * runnable after a delay and always tries to remove it from its queue.
 */
package com.moloco.sdk.internal.publisher.nativead.parser

import com.moloco.sdk.acm.http.AcmHttpLambda
import com.moloco.sdk.acm.recorder.MetricsRecorderImpl
import com.moloco.sdk.acm.services.AcmServicesLambda
import com.moloco.sdk.internal.FailureOutcome
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.internal.SuccessOutcome
import com.moloco.sdk.internal.publisher.toVastExtras
import com.moloco.sdk.internal.services.analytics.AnalyticsLambda
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoadListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdLoadCoordinator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdLoadPreparer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastAdLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastExtras
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastExtrasLoadLambda
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.AdRendererError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.VastAdLoadError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd
import ad.render.OnceRunnable
import ad.render.RunnableQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Loads the main VAST ad and its extras in parallel, then publishes the combined ad.
internal fun vastAdLoadLambda(
    loader: VastAdLoader,
    listener: AdLoadListener,
    timeoutMs: Long
): suspend CoroutineScope.() -> Unit = load@{
    // A loader that already has a successful result is reported as loaded again without reloading.
    // Any other state, including an earlier failure, starts a fresh load.
    if (loader.loadResult is SuccessOutcome) {
        listener.onLoaded()
        return@load
    }
    // Both loads start before either is awaited, so they run concurrently as children of the
    // receiver scope.
    val mainAdLoad = async(block = AnalyticsLambda(timeoutMs, loader, null, 1))
    // This is null when the ad has no vastConfig or extrasConfig, and that null is still handed to
    // the extras load.
    val extras = loader.ad.ext.vastConfig?.extrasConfig?.let { toVastExtras(it) }
    val extrasLoad = async(block = VastExtrasLoadLambda(timeoutMs, extras, loader, null, 0))
    // Only a TimeoutCancellationException from the main load is caught here. Any other exception
    // propagates out of the lambda.
    val mainAdResult = try {
        mainAdLoad.await() as Outcome
    } catch (e: TimeoutCancellationException) {
        // On a timeout the extras load is cancelled and its result is never waited for, then the
        // timeout error is recorded.
        MolocoLogger.debug("VastAdLoad", "main VAST ad didn't load due to timeout")
        extrasLoad.cancel(null)
        val error = VastAdLoadError.VAST_AD_LOAD_INTERNAL_TIMEOUT_ERROR
        loader.loadResult = FailureOutcome(error)
        listener.onLoadFailed(error)
        return@load
    }
    // On failure the extras load, possibly still running, is handed to handleLoadError together
    // with the error.
    when (mainAdResult) {
        is SuccessOutcome -> {
            val mainAd = mainAdResult.value as VastAd
            // The extras are awaited only on this path. A result that isn't VastExtras makes the
            // cast throw ClassCastException.
            val vastAd = VastAd.withExtras(mainAd, extrasLoad.await() as VastExtras)
            loader.loadResult = SuccessOutcome(vastAd)
            // The timer is null when the loader has no metrics recorder. Otherwise the recorder is
            // cast to MetricsRecorderImpl to start the named timer.
            loader.loadToShowTimer = loader.metricsRecorder?.let {
                (it as MetricsRecorderImpl).startTimer("vast_show_file_not_exists_load_to_show_ms")
            }
            // withContext suspends until the IO block finishes, so isLoaded and onLoaded happen
            // only after it.
            withContext(Dispatchers.IO, AcmServicesLambda(loader, vastAd, null, 8))
            // The flag is set before the listener is called, so a listener that reads isLoaded
            // sees true.
            loader.isLoaded.value = true
            listener.onLoaded()
        }
        is FailureOutcome -> VastAdLoader.handleLoadError(
            loader,
            extrasLoad,
            listener,
            mainAdResult.value as AdRendererError
        )
    }
}

/**
 * Preparation runs first. The timeout is scheduled only afterwards, and is skipped when
 * timeoutScheduler returns null.
 */
internal fun adLoadCoordinatorLambda(
    preparer: AdLoadPreparer,
    coordinator: AdLoadCoordinator,
    timeoutMs: Long,
    listener: AdLoadListener
): suspend CoroutineScope.() -> Unit = {
    AdLoadPreparer.prepare(preparer)
    AdLoadCoordinator.timeoutScheduler(coordinator)?.schedule(timeoutMs, AcmHttpLambda(8, listener, coordinator))
}

// Runs the runnable after the delay; it is always removed from the queue afterwards.
internal fun delayedRunnableLambda(
    delayMs: Long,
    runnable: Runnable,
    queue: RunnableQueue
): suspend CoroutineScope.() -> Unit = {
    try {
        // A delay of zero or less skips suspension and goes straight to running the runnable.
        if (delayMs > 0L) {
            delay(delayMs)
        }
    } catch (e: Throwable) {
        // If the wait throws, the runnable never runs, but queue.remove(runnable) still runs before
        // the rethrow.
        runCatching { queue.remove(runnable) }
        // Rethrowing makes a cancelled wait end this coroutine instead of falling through to the
        // runnable.
        throw e
    }
    runCatching {
        // A OnceRunnable that has already run is skipped. runCatching drops errors from the
        // runnable, so queue.remove(runnable) always runs.
        if (runnable is OnceRunnable) {
            if (!runnable.ran.get()) {
                runnable.run(coroutineContext)
            }
        } else {
            // Plain runnables have no run-once guard, so every run of this lambda invokes them.
            runnable.run()
        }
    }
    runCatching { queue.remove(runnable) }
}
