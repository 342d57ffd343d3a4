/*
 * Drives CompatBridge, which wraps one target object and an integer kind, and checks how each kind
 * maps calls onto its target. The kinds covered are webview boundary calls, ad responses and their
 * caching, motion specs, item and queue handling, display lookup, view transitions, task results,
 * init backoff, completion and bitmap fan-out. Ad responses go through StateHolder and
 * NetworkAdUnitManager and land in the list held in cache. That list and m.d are cleared before
 * each test, so size and order assertions start from empty.
 */
package ad.render

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.google.android.gms.appset.AppSetIdInfo
import io.bidmachine.*
import io.bidmachine.protobuf.AdCachePlacementControl
import io.bidmachine.protobuf.InitResponse
import kotlinx.coroutines.DisposableHandle
import org.chromium.support_lib_boundary.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

@RunWith(RobolectricTestRunner::class)
class CompatBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val params = BannerRequestParameters(AdPlacementConfig(AdFormat()))
    /**
     * The same list object is read after each call, so the assertions see every response the
     * bridge has added to it.
     */
    private val cache = m.a().b

    @Before
    fun clearCache() {
        // Both collections live outside the test instance, so clearing them keeps cached entries
        // and placement limits from one test out of the next.
        cache.clear()
        m.d.clear()
    }

    @Test
    fun webViewBoundaryComesFromFactory() {
        val statics = object : StaticsBoundaryInterface {}
        val factory = object : WebViewProviderFactoryBoundaryInterface {
            override fun getWebkitToCompatConverter() = Any()
            override fun getProfileStore() = Any()
            override fun getStatics() = statics
            override fun createWebView(webView: android.webkit.WebView?) = Any()
            override fun getSupportedFeatures() = arrayOf("A")
        }
        // Kind 1 forwards each boundary call to the factory; assertSame shows that getStatics
        // returns the factory's object as is.
        val bridge = CompatBridge(factory, 1)
        assertNotNull(bridge.getWebkitToCompatConverter())
        assertNotNull(bridge.getProfileStore())
        assertSame(statics, bridge.getStatics())
        assertNotNull(bridge.createWebView(null))
        assertArrayEquals(arrayOf("A"), bridge.supportedFeatures())
    }

    /**
     * The price is part of the winner text, so each assertion can tell which response won.
     */
    private fun response(price: Double, cacheable: Boolean = true) = AdResponse(params, price, cacheable, "winner $price")
    /**
     * With no listener the holder has no waiting request to hand a response to.
     */
    private fun holder(listener: Any? = null, manager: NetworkAdUnitManager = NetworkAdUnitManager()) = StateHolder(this, manager, listener)

    @Test
    fun claimedResponsesAreDeliveredAndUnclaimedReleased() {
        val request = AdRequest(params)
        val manager = NetworkAdUnitManager()
        // b gets the auction text as its first argument, and that text ends up in
        // request.auctionUrl.
        val waiting = holder(b("auction", null, request), manager)
        val delivered = response(2.0)
        CompatBridge(waiting, 2).onAdResponse(delivered)
        // A claimed response is marked Busy, its winner text goes to the manager, the request gets
        // the auction URL and the holder is marked finished.
        assertEquals(listOf(ResponseStatus.Busy, "winner 2.0", "auction", true), listOf(delivered.status, manager.auctionWinner, request.auctionUrl, waiting.finished))
        assertSame(delivered, request.response)
        val idle = response(1.0, cacheable = false)
        // A non-cacheable response with nobody waiting stays Idle and is not added to the cache.
        CompatBridge(holder(), 2).onAdResponse(idle)
        assertEquals(ResponseStatus.Idle, idle.status)
        // A holder whose cancelled flag is set refuses the response: the response is released and
        // the holder never finishes.
        val cancelled = holder(b("u", null, AdRequest(params))).apply { this.cancelled.set(true) }
        val unclaimed = response(3.0)
        CompatBridge(cancelled, 2).onAdResponse(unclaimed)
        assertTrue(unclaimed.released && !cancelled.finished)
        // The cache holds both cacheable responses, the one that was claimed and the one that was
        // refused, but not the non-cacheable one.
        assertEquals(listOf(delivered, unclaimed), cache)
    }

    @Test
    fun cacheEvictionRules() {
        // Two unclaimed 5.0 responses fill cache slots 0 and 1; marking them Busy shows what a
        // later claimed response does to them.
        repeat(2) { CompatBridge(holder(), 2).onAdResponse(response(5.0)) }
        cache.forEach { it.status = ResponseStatus.Busy }
        val first = cache[0]
        CompatBridge(holder(b("u", null, AdRequest(params))), 2).onAdResponse(response(5.0))
        // After a third 5.0 response goes to a waiting request, the first cached entry is back to
        // Idle.
        assertEquals(ResponseStatus.Idle, first.status)
        repeat(5) { CompatBridge(holder(), 2).onAdResponse(response(1.0 + it)) }
        // 2 + 1 + 5 responses give 8 entries, which is where the list stops growing.
        assertEquals(8, cache.size)
        // Index 3 holds the first of the five new responses, priced 1.0, the lowest price in the
        // full cache.
        val cheapest = cache[3]
        CompatBridge(holder(), 2).onAdResponse(response(0.5))
        // A 0.5 response is cheaper than every entry, so the full cache stays at 8.
        assertEquals(8, cache.size)
        CompatBridge(holder(), 2).onAdResponse(response(1.0))
        // A new 1.0 response pushes out the cached 1.0 entry, which is marked expired and removed.
        assertTrue(cheapest.expired && cheapest !in cache)
        // A placement control stored under "Banner" raises the limit to 9, so even a 0.1 response
        // now fits.
        m.d["Banner"] = AdCachePlacementControl(0, 9)
        CompatBridge(holder(), 2).onAdResponse(response(0.1))
        assertEquals(9, cache.size)
    }

    @Test
    fun responseFailureClearsAuctionAndTellsRequest() {
        val request = AdRequest(params)
        val manager = NetworkAdUnitManager().apply { auctionWinner = "old" }
        val waiting = holder(b("u", "loaded", request), manager)
        val error = RequestError("e")
        // Kind 3 handles failures: the manager's winner is cleared, and the request gets both the
        // text b was given as its second argument and the error.
        CompatBridge(waiting, 3).onAdResponseFailed(error)
        assertEquals(listOf(null, true, "loaded", error, true), listOf(manager.auctionWinner, manager.auctionCleared, request.failedWith, request.error, waiting.finished))
    }

    @Test
    fun motionSpecPerDimensionOrUniform() {
        val start = MotionVector(0f, 0f)
        val end = MotionVector(10f, 20f)
        val uniform = CompatBridge(100f, null)
        // From (0,0) to (10,20) the uniform spec lasts 100 ms; at 50 ms it is halfway at (5,10),
        // its start velocity is distance over 0.1 s, (100,200), and it ends at rest.
        assertEquals(100_000_000L, uniform.durationNanos(start, end, start))
        assertEquals(MotionVector(5f, 10f), uniform.valueAtNanos(50_000_000L, start, end, start))
        assertEquals(MotionVector(100f, 200f), uniform.velocityAtNanos(0, start, end, start))
        assertEquals(MotionVector(0f, 0f), uniform.endVelocity(start, end, start))
        val bound = CompatBridge(100f, MotionVector(1f, 2f))
        // With factors (1,2) the duration doubles to 200 ms; at 100 ms x has already reached 10
        // while y is halfway at 10, so x takes 100 ms and y 200 ms.
        assertEquals(200_000_000L, bound.durationNanos(start, end, start))
        assertEquals(MotionVector(10f, 10f), bound.valueAtNanos(100_000_000L, start, end, start))
        assertFalse(bound.isInfinite())
    }

    @Test
    fun itemsQueuesAndDisplay() {
        val item = ItemHandle("x")
        // Kind 5 returns the wrapped item whatever index is asked for.
        assertSame(item, CompatBridge(item, 5).get(3))
        val queue = PendingQueue(mutableListOf("a", "b", "c"))
        CompatBridge(queue, 6).onItemsHandled(arrayListOf("a"), false)
        // The first call passes false and removes nothing; the second passes true and removes "a"
        // and "c", which leaves only "b".
        CompatBridge(queue, 6).onItemsHandled(arrayListOf("a", "c"), true)
        assertEquals(listOf("b"), queue.items)
        val windows = context.getSystemService(WindowManager::class.java)!!
        var shown: Any? = null
        // Kind 7 hands the callback the window manager's default display.
        CompatBridge(windows, 7).requestDisplay { shown = it }
        assertEquals(windows.defaultDisplay.displayId, (shown as android.view.Display).displayId)
    }

    @Test
    fun transitionsFromConfig() {
        // Measuring at exactly 300 by 100 gives the slide offsets below a known width and height.
        val view = View(context).apply { measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)) }
        fun bridge(vararg specs: Pair<TransitionPhase, TransitionSpec>) = CompatBridge(TransitionConfig(mapOf(*specs)))
        val slide = bridge(TransitionPhase.Enter to TransitionSpec(2, null), TransitionPhase.Exit to TransitionSpec(2, SlideDirection.Top))
        // A kind-2 enter with no direction starts at -300, one view width to the side, with the
        // first value at 1.
        assertEquals(ViewMotionState(1f, -300f, 0f), slide.startState(view, TransitionPhase.Enter))
        // A Top exit ends at 100, one view height.
        assertEquals(ViewMotionState(1f, 0f, 100f), slide.endState(view, TransitionPhase.Exit))
        assertEquals(ViewMotionState(1f, 0f, 0f), slide.endState(view, TransitionPhase.Enter))
        // ViewMotionState(view) takes the view's own values, so an exit starts from wherever the
        // view stands now.
        assertEquals(ViewMotionState(view), slide.startState(view, TransitionPhase.Exit))
        val fade = bridge(TransitionPhase.Enter to TransitionSpec(1, null))
        // Kind 1 is a fade, so enter starts at 0 for the first value.
        assertEquals(ViewMotionState(0f, 0f, 0f), fade.startState(view, TransitionPhase.Enter))
        // A phase with no spec ends at the view's current state.
        assertEquals(ViewMotionState(view), bridge().endState(view, TransitionPhase.Exit))
    }

    @Test
    fun taskResultsByKind() {
        val got = ArrayList<Any?>()
        val handler = object : StringResultHandler {
            override fun handleResult(id: String) { got += id }
            override fun handleFailure(failure: LoadFailure?) { got += failure }
        }
        val failure = LoadFailure(null)
        // Kind 10 passes success to handleResult and failure to handleFailure, in that order.
        CompatBridge(handler, 10).onSuccess("id")
        CompatBridge(handler, 10).onFailure(failure)
        assertEquals(listOf("id", failure), got)
        val image = ImageView(context)
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // Kind 11 sets the loaded bitmap on the task's ImageView.
        CompatBridge(ImageLoadTask(ImageLoader(), image, null), 11).onSuccess(bitmap)
        assertSame(bitmap, (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap)
        val ids = DeviceIds()
        CompatBridge(ids, 20).onSuccess(AppSetIdInfo("app", 1))
        // The scope-1 id is not stored; only the scope-2 id is kept.
        assertNull(ids.appSetId)
        CompatBridge(ids, 20).onSuccess(AppSetIdInfo("dev", 2))
        assertEquals("dev", ids.appSetId)
    }

    /**
     * The retry runnable and both callbacks write to one list, so its order shows which path
     * fired.
     */
    private fun session(results: MutableList<Any?>) = LoadingSession(StartupStore(context), Runnable { results += "retry" }).apply {
        callback = object : LoadingSession.Callback {
            override fun onSuccess(response: InitResponse) { results += response }
            override fun onInitFailed(error: RequestError?) { results += error }
        }
    }

    @Test
    fun initResponseAndFailureBackoff() {
        val results = ArrayList<Any?>()
        val session = session(results)
        val bridge = CompatBridge(q(session), 0)
        // Each of eight errors doubles the retry delay, 2 s up to 128 s, and the ninth value stays
        // at 128 s.
        val delays = (1..8).map { bridge.onError(null); session.retryDelay }
        assertEquals(listOf(2L, 4, 8, 16, 32, 64, 128, 128).map { it * 1000 }, delays)
        val response = InitResponse()
        bridge.onSuccess(response)
        // Success resets the delay.
        assertEquals(0L, session.retryDelay)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5))
        assertEquals(9, results.size)
        // After five idle minutes the response is still the last entry, so nothing lands in the
        // list after the success.
        assertSame(response, results.last())
        session.pendingRequests.add("request")
        val error = RequestError("x")
        // With a request pending, an error sets no backoff and the retry runnable runs at the next
        // idle.
        bridge.onError(error)
        assertEquals(0L, session.retryDelay)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("retry", results.last())
        // The tracker's tenth event records the end of init loading together with the error.
        assertEquals(listOf("finish", TrackEventType.InitLoading, error), session.eventTracker.events.last())
        assertEquals(10, session.eventTracker.events.size)
    }

    @Test
    fun completionByKind() {
        val task = ImageLoadTask(ImageLoader(), null, null)
        // Kind 13 dispatches a single OnComplete event on the task.
        CompatBridge(task, 13).onDone()
        assertEquals(listOf(TaskEvent.OnComplete), task.events.dispatched)
        val finished = ArrayList<Any?>()
        val distributor = BitmapDistributor(emptyList(), 1.0, BitmapDistributor.Scheduler { it.run() }, "result") { finished += it }
        CompatBridge(distributor, 14).onDone()
        distributor.cancelled.set(true)
        // Once the distributor is cancelled, kind 14 no longer passes on its result, so "result"
        // appears only once.
        CompatBridge(distributor, 14).onDone()
        assertEquals(listOf("result"), finished)
        var disposed = false
        var closed = false
        CompatBridge(Disposables(DisposableHandle { disposed = true }, Closeable { closed = true }), 15).onDone()
        // Kind 15 disposes the handle and closes the closeable.
        assertTrue(disposed && closed)
        // The single-argument constructor with kind 22 builds its own executor as the target.
        assertTrue(CompatBridge(22).target is ExecutorService)
    }

    @Test
    fun bitmapDistribution() {
        val got = ArrayList<Bitmap>()
        val finished = ArrayList<Any?>()
        val consumer = object : BitmapConsumer { override fun onBitmap(bitmap: Bitmap) { got += bitmap } }
        val source = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)
        // A factor of 2.5 turns 1000 by 600 into 400 by 240 for each of the two consumers.
        val distributor = BitmapDistributor(listOf(consumer, consumer), 2.5, BitmapDistributor.Scheduler { it.run() }, "done") { finished += it }
        CompatBridge(distributor, 12).onBitmap(source)
        assertEquals(listOf(400 to 240, 400 to 240), got.map { it.width to it.height })
        // The source bitmap is recycled once every consumer has its copy.
        assertTrue(source.isRecycled)
        assertEquals(listOf<Any?>("done"), finished)
        val rejecting = BitmapDistributor(listOf(consumer), 1.0, BitmapDistributor.Scheduler { throw RejectedExecutionException() }, "rejected") { finished += it }
        // A scheduler that throws RejectedExecutionException still ends with the distributor's
        // result, "rejected".
        CompatBridge(rejecting, 12).onBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        assertEquals(listOf<Any?>("done", "rejected"), finished)
        val cancelled = BitmapDistributor(listOf(consumer), 1.0, BitmapDistributor.Scheduler { it.run() }, null) { finished += it }.apply { this.cancelled.set(true) }
        val dropped = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        CompatBridge(cancelled, 12).onBitmap(dropped)
        // A cancelled distributor recycles the incoming bitmap without calling any consumer, so
        // got keeps its two earlier entries.
        assertTrue(dropped.isRecycled)
        assertEquals(2, got.size)
    }
}
