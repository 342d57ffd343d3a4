/*
 * Drives the ad-load lambdas with runTest, whose virtual clock makes delays and timeouts instant
 * and exact through currentTime. The native asset lambdas must start every load before any
 * finishes and pair each asset with its result. The VAST lambda must store a result and signal the
 * listener. The coordinator lambda must prepare and then schedule a timeout. The delayed-runnable
 * lambda must run a queued task at most once and remove it even when cancelled. Each test records
 * what happened in the events list and checks it in order.
 */
package com.moloco.sdk.internal.publisher.nativead.parser

import ad.render.OnceRunnable
import ad.render.RunnableQueue
import com.moloco.sdk.acm.recorder.MetricsRecorderImpl
import com.moloco.sdk.internal.FailureOutcome
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.internal.SuccessOutcome
import com.moloco.sdk.internal.publisher.nativead.model.NativeAdAsset
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoadListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.*
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.AdRendererError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.VastAdLoadError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.currentTime
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadLambdasTest {
    /**
     * JUnit builds a new instance for each test, so this log starts empty in each one; the native
     * test also clears it between lambdas.
     */
    private val events = ArrayList<String>()
    private val assets = listOf(NativeAdAsset(1, "a"), NativeAdAsset(2, "b"))
    /**
     * Each load logs its start, waits 10 virtual ms, then logs its end, so interleaved starts in
     * the log show that loads overlap.
     */
    private val assetLoader = lazyOf<suspend (NativeAdAsset) -> Any?>({ asset -> events += "start ${asset.id}"; delay(10); events += "end ${asset.id}"; "loaded ${asset.id}" })

    private val listener = object : AdLoadListener {
        override fun onLoaded() { events += "loaded" }
        override fun onLoadFailed(error: AdRendererError) { events += "failed $error" }
    }

    /**
     * The fetch lambda supplies the outcome, and the extras pass through LoaderAd, AdExt and
     * VastConfig so they can be seen attached to the loaded ad.
     */
    private fun loader(extras: Any? = "cfg", recorder: MetricsRecorderImpl? = MetricsRecorderImpl(), fetch: suspend () -> Outcome) =
        VastAdLoader(LoaderAd(AdExt(VastConfig(extras))), recorder, fetch)

    @Test
    fun nativeListsStartAllLoadsThenPairResults() = runTest {
        // Both list lambdas must behave alike: the order start 1, start 2, end 1, end 2 proves the
        // second asset began before the first finished its 10 ms.
        for (lambda in listOf(nativeAdListLoadLambda(assets, assetLoader, 1000), nativeAdListIlrdLoadLambda(assets, assetLoader, 1000))) {
            events.clear()
            assertEquals(listOf(assets[0] to "loaded 1", assets[1] to "loaded 2"), lambda(this))
            assertEquals(listOf("start 1", "start 2", "end 1", "end 2"), events)
        }
        // An empty asset list yields an empty result rather than a failure.
        assertEquals(emptyList<Any>(), nativeAdListLoadLambda(emptyList(), assetLoader, 1000)(this))
        assertEquals(assets[1] to "loaded 2", nativeAdAssetLoadLambda(assets[1], assetLoader, 1000)(this))
    }

    @Test
    fun vastLoadSucceedsWithExtras() = runTest {
        val recorder = MetricsRecorderImpl()
        val loader = loader(recorder = recorder) { SuccessOutcome(VastAd("doc")) }
        vastAdLoadLambda(loader, listener, 1000)(this)
        // The loaded ad gains VastExtras built from the loader's "cfg" extras.
        assertEquals(VastAd("doc", VastExtras("cfg")), loader.loadResult!!.value)
        assertEquals(true, loader.isLoaded.value)
        assertEquals("vast_show_file_not_exists_load_to_show_ms", loader.loadToShowTimer)
        assertEquals(1, recorder.counts["vast_ad_loaded"])
        // A loader with null extras and no metrics recorder still reports onLoaded.
        vastAdLoadLambda(loader(extras = null, recorder = null) { SuccessOutcome(VastAd("x")) }, listener, 1000)(this)
        // Loading again after clearing isLoaded leaves the flag false, yet onLoaded still fires,
        // giving the third "loaded" event.
        loader.isLoaded.value = false
        vastAdLoadLambda(loader, listener, 1000)(this)
        assertEquals(false, loader.isLoaded.value)
        assertEquals(listOf("loaded", "loaded", "loaded"), events)
    }

    @Test
    fun vastLoadFailureAndTimeout() = runTest {
        val failing = loader { FailureOutcome(VastAdLoadError.VAST_AD_LOAD_TIMEOUT_ERROR) }
        // A failed fetch outcome is stored as the load result and passed to onLoadFailed.
        vastAdLoadLambda(failing, listener, 1000)(this)
        assertEquals(VastAdLoadError.VAST_AD_LOAD_TIMEOUT_ERROR, failing.loadResult!!.value)
        // awaitCancellation never returns, so the 1000 ms limit ends the fetch. The stored error
        // is the internal timeout, not the fetch's own timeout error, and virtual time stands at
        // exactly 1000.
        val slow = loader { awaitCancellation() }
        vastAdLoadLambda(slow, listener, 1000)(this)
        assertEquals(VastAdLoadError.VAST_AD_LOAD_INTERNAL_TIMEOUT_ERROR, slow.loadResult!!.value)
        assertEquals(1000L, currentTime)
        assertEquals(listOf("failed VAST_AD_LOAD_TIMEOUT_ERROR", "failed VAST_AD_LOAD_INTERNAL_TIMEOUT_ERROR"), events)
    }

    @Test
    fun coordinatorPreparesThenSchedulesTimeout() = runTest {
        val preparer = AdLoadPreparer()
        val coordinator = AdLoadCoordinator(TimeoutScheduler(this))
        // The preparer must already be marked prepared when the lambda returns, while the timeout
        // fires only after the scheduler advances.
        adLoadCoordinatorLambda(preparer, coordinator, 500, listener)(this)
        assertTrue(preparer.prepared)
        // A coordinator without a scheduler schedules nothing, since only one failure is ever
        // logged.
        adLoadCoordinatorLambda(AdLoadPreparer(), AdLoadCoordinator(null), 500, listener)(this)
        // Running pending work moves virtual time to 500 ms, where the first coordinator times out
        // and reports the timeout error.
        testScheduler.advanceUntilIdle()
        assertEquals(500L, currentTime)
        assertTrue(coordinator.timedOut)
        assertEquals(listOf("failed VAST_AD_LOAD_TIMEOUT_ERROR"), events)
    }

    @Test
    fun delayedRunnableRunsOnceAndLeavesTheQueue() = runTest {
        val queue = RunnableQueue()
        // Throws after logging, to show a failing runnable still leaves the queue without failing
        // the lambda.
        val failing = Runnable { events += "run"; throw IllegalStateException() }
        // Already marked as run, so its body must be skipped.
        val marked = OnceRunnable { events += "once" }.apply { ran.set(true) }
        // Logs whether it was handed the same coroutine context the test runs in.
        val fresh = OnceRunnable { events += "once ${it === coroutineContext}" }
        queue.queue.addAll(listOf(failing, marked, fresh))
        // The 300 ms wait passes in virtual time before the run.
        delayedRunnableLambda(300, failing, queue)(this)
        assertEquals(300L, currentTime)
        delayedRunnableLambda(0, marked, queue)(this)
        // Zero and negative delays run at once; only the unmarked runnable logs, and all three end
        // up out of the queue.
        delayedRunnableLambda(-1, fresh, queue)(this)
        assertEquals(listOf("run", "once true"), events)
        assertTrue(queue.queue.isEmpty())
        val waiting = Runnable { events += "never" }
        queue.queue.add(waiting)
        // Cancelling during the 1000 ms wait must still remove the runnable and never run it.
        val job = launch { delayedRunnableLambda(1000, waiting, queue)(this) }
        testScheduler.advanceTimeBy(10)
        job.cancel()
        testScheduler.advanceUntilIdle()
        assertTrue(queue.queue.isEmpty())
        assertFalse("never" in events)
    }
}
