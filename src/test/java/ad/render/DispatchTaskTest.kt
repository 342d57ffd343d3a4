/*
 * Runs DispatchTask(target, kind).run() against many target types and checks what each kind does
 * with its target. The kinds cover serving ad requests, replaying motion, auto-scrolling,
 * countdowns, dialogs and fragments, fades, progress ticks, image loads, period release, MRAID
 * closing, callbacks, scheduler workers, menus, service binding, activation and init start. Most
 * tests run on the Robolectric main looper, so idle advances its clock to let posted work run. The
 * shared activity hosts views that need a window. Some tests read state reached by name, such as
 * m.a().b, ShadowLog, OmidState and IgniteReporter.
 */
package ad.render

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import androidx.compose.ui.platform.AndroidComposeView
import androidx.recyclerview.widget.FastScroller
import com.iab.omid.library.appodeal.Omid
import com.iab.omid.library.appodeal.adsession.Partner
import io.bidmachine.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Builds a new task for each call, so repeated runs on one target are separate dispatches.
     */
    private fun run(target: Any?, id: Int) = DispatchTask(target, id).run()
    /**
     * Attaching the view to the activity gives it a window, which the posted and timed work needs.
     */
    private fun <T : View> shown(view: T) = view.also { activity.setContentView(it) }
    /**
     * Runs every main-looper task due within the next ms milliseconds.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun adRequestServedFromCacheOrFailed() {
        val params = BannerRequestParameters(AdPlacementConfig(AdFormat()))
        val cached = AdResponse(params, 1.0, true, null)
        // The request takes a matching response from this list instead of failing.
        m.a().b.add(cached)
        val hit = AdRequest(params)
        run(hit, 0)
        assertSame(cached, hit.response)
        val miss = AdRequest(params)
        // The cached response was already taken, so a second request with the same parameters
        // fails and is cancelled.
        run(miss, 0)
        assertSame(AdErrors.requestFailed, miss.error)
        assertTrue(miss.cancelled)
    }

    @Test
    fun composeRootReplaysLastMotionOnce() {
        val root = AndroidComposeView(context)
        fun replay(action: Int, tool: Int) {
            val properties = MotionEvent.PointerProperties().apply { toolType = tool }
            root.previousMotionEvent = MotionEvent.obtain(0, 0, action, 1, arrayOf(properties), arrayOf(MotionEvent.PointerCoords()), 0, 0, 1f, 1f, 0, 0, 0, 0)
            run(root, 1)
        }
        replay(MotionEvent.ACTION_HOVER_ENTER, MotionEvent.TOOL_TYPE_MOUSE)
        replay(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER)
        replay(MotionEvent.ACTION_HOVER_EXIT, MotionEvent.TOOL_TYPE_MOUSE)
        replay(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_FINGER)
        // Four replays record just two simulated actions, 7 then 2.
        assertEquals(listOf(7, 2), root.simulatedActions)
    }

    /**
     * Records scroll amounts and touch actions in place of real scrolling; canScroll decides
     * whether the list reports it can still move.
     */
    class ScrollList(context: Context) : ListView(context) {
        val scrolls = ArrayList<Int>()
        val touches = ArrayList<Int>()
        var canScroll = true
        override fun canScrollList(direction: Int) = canScroll
        override fun scrollListBy(y: Int) { scrolls += y }
        override fun onTouchEvent(ev: MotionEvent): Boolean { touches += ev.action; return true }
    }

    @Test
    fun listAutoScrollRampsAndStops() {
        val list = ScrollList(context)
        val scroller = ListAutoScroller(list).apply { scroller = ListAutoScroller.Ramp(500, 500, 100f) }
        scroller.animating = true
        // The scroll delta needs a start time, so running before start() throws.
        assertEquals("Cannot compute scroll delta before calling start()", assertThrows(IllegalStateException::class.java) { run(scroller, 2) }.message)
        scroller.start()
        run(scroller, 2)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16))
        run(scroller, 2)
        // The first tick moves 0; after 16 ms the ramp yields 100.
        assertEquals(listOf(0, 100), list.scrolls)
        // The first scroll sends the list one ACTION_CANCEL, and the second does not repeat it.
        assertEquals(listOf(MotionEvent.ACTION_CANCEL), list.touches)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // A stop time in the past lets the next tick end the animation.
        scroller.scroller.stopTime = 1
        run(scroller, 2)
        assertFalse(scroller.animating)
        list.canScroll = false
        scroller.start()
        // When the list cannot scroll, one tick stops the animation even though it was just
        // started.
        run(scroller, 2)
        assertFalse(scroller.animating)
    }

    @Test
    fun countdownAdvancesWhileShownAndCompletes() {
        var finished = 0
        val view = shown(CountdownView(context, CountdownView.Timer(100, 1f)).apply { listener = CountdownView.Listener { finished++ } })
        run(view, 3)
        // Kind 3 shows half of a 100 ms timer as progress 50 with 1 second left.
        assertEquals(50, view.indicator!!.progress)
        assertEquals(1, view.indicator!!.secondsLeft)
        assertFalse(view.completed)
        // After the remaining 50 ms the countdown completes and calls its listener once.
        idle(50)
        assertTrue(view.completed)
        assertEquals(1, finished)
        // A timer with factor 0 whose time has already run out completes on the first run without
        // calling the listener.
        val silent = CountdownView(context, CountdownView.Timer(100, 0f)).apply { timer.elapsedMillis = 100; listener = CountdownView.Listener { finished++ } }
        run(silent, 3)
        assertTrue(silent.completed)
        assertEquals(1, finished)
    }

    @Test
    fun dialogSpinnerAndFragmentWork() {
        val dialog = Dialog(context)
        var dismissed: Any? = null
        // Kind 4 dismisses the fragment's dialog and passes that dialog to the dismiss listener.
        run(androidx.fragment.app.DialogFragment().apply { mDialog = dialog; mOnDismissListener = android.content.DialogInterface.OnDismissListener { dismissed = it } }, 4)
        assertSame(dialog, dismissed)
        var invalidated = false
        val spinner = SpinnerDrawable().apply { callback = object : Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) { invalidated = true }
            override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {}
            override fun unscheduleDrawable(who: Drawable, what: Runnable) {} } }
        run(spinner, 5)
        assertTrue(invalidated)
        // One spinner step turns the drawable by 30 degrees and invalidates it through its
        // callback.
        assertEquals(30f, spinner.rotation)
        val done = ArrayList<String>()
        // Kinds 7 and 8 run the runnables queued on each target.
        run(androidx.fragment.app.d0().apply { b.add(Runnable { done += "d0" }) }, 7)
        run(androidx.fragment.app.FragmentManager().apply { pendingActions.add(Runnable { done += "fm" }) }, 8)
        assertEquals(listOf("d0", "fm"), done)
    }

    @Test
    fun fastScrollerFadesOutFromStatesOneAndTwo() {
        for ((state, expected) in listOf(1 to 3, 2 to 3, 0 to 0, 3 to 3)) {
            val scroller = FastScroller().apply { mAnimationState = state }
            run(scroller, 6)
            assertEquals(expected, scroller.mAnimationState)
            // States 1 and 2 become state 3 with a 500 ms animator; other states keep their state
            // and the animator keeps 300 ms.
            assertEquals(if (state in 1..2) 500L else 300L, scroller.mShowHideAnimator.duration)
        }
    }

    @Test
    fun progressOverlayFadesOnlyWithContent() {
        val withContent = ProgressOverlay(View(context)).apply { content = "c" }
        val empty = ProgressOverlay(View(context))
        shown(FrameLayout(context).apply { addView(withContent.view); addView(empty.view) })
        withContent.hide()
        empty.hide()
        idle(500)
        // After hide both overlays count as hidden, but only the one with content faded its alpha
        // to 0.
        assertFalse(withContent.shown || empty.shown)
        assertEquals(0f, withContent.view!!.alpha)
        assertEquals(1f, empty.view!!.alpha)
    }

    @Test
    fun progressTickerCapsAndShowsSkip() {
        val overlay = ProgressOverlay(null)
        val controller = ProgressTicker.Controller(overlay, MraidView(context), true, 5f)
        val ticker = ProgressTicker(shown(View(context)), ProgressTicker.Player(controller), 1000).apply { elapsedMillis = 990 }
        run(ticker, 10)
        // At 990 of 1000 ms the overlay gets (100, 1, 1) and is hidden, and the skip control is
        // shown.
        assertArrayEquals(floatArrayOf(100f, 1f, 1f), overlay.progress, 0f)
        assertFalse(overlay.shown)
        assertTrue(controller.skipShown)
        val closed = ProgressTicker.Controller(ProgressOverlay(null), MraidView(context).apply { this.closed.set(true) }, true, 5f)
        val early = ProgressTicker(shown(View(context)), ProgressTicker.Player(closed), 1000)
        // With the view closed, each tick adds 16 ms and posts the next tick 16 ms later.
        run(early, 10)
        assertEquals(16L, early.elapsedMillis)
        idle(16)
        assertEquals(32L, early.elapsedMillis)
        early.elapsedMillis = 1000
        run(early, 10)
        // A closed view never shows skip, even once the full 1000 ms have passed.
        assertFalse(closed.skipShown)
    }

    @Test
    fun imageLoadSetsDrawableOrLogs() {
        val image = ImageView(context)
        val drawable = BitmapDrawable(context.resources, android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
        // Kind 11 sets the task's drawable on its ImageView.
        run(ImageLoadTask(ImageLoader(), image, drawable), 11)
        assertSame(drawable, image.drawable)
        run(ImageLoadTask(ImageLoader(), null, drawable), 11)
        // Without an ImageView nothing is set, and an error is logged under "AdRender".
        assertEquals("Target ImageView or Bitmap is invalid", ShadowLog.getLogsForTag("AdRender").last().msg)
    }

    @Test
    fun progressivePeriodsReleaseOnce() {
        // Kinds 12 and 14 release the older and newer period types the same way.
        for ((id, extractor) in listOf(12 to StreamExtractor(), 14 to StreamExtractorV2())) {
            val session = SampleQueue.Session()
            val queue = SampleQueue(session, "dispatcher").apply { format = "f" }
            val holder = ExtractorHolder(extractor, "input")
            val period: Any = if (id == 12) ProgressivePeriod(listOf(queue), holder) else ProgressivePeriodV2(listOf(queue), holder)
            run(period, id)
            // The second run finds everything already released, but still resets the queue, so
            // resetCount is 2.
            run(period, id)
            // The session is released with the queue's dispatcher.
            assertEquals("dispatcher", session.releasedWith)
            assertNull(queue.session ?: queue.format ?: holder.extractor ?: holder.input)
            assertEquals(2, queue.resetCount)
        }
        var released = false
        // Kind 13 calls the release listener.
        run(LoaderReleaseListener { released = true }, 13)
        assertTrue(released)
    }

    @Test
    fun mraidCloseByState() {
        val container = FrameLayout(context)
        val view = MraidView(activity)
        // The saved orientation 0 shows whether closing restores it.
        val controller = MraidAdController(activity, view).apply { expandedContainer = container; savedOrientation = 0 }
        FrameLayout(context).addView(container)
        view.mraidViewState = MraidViewState.EXPANDED
        // Closing from EXPANDED detaches the expanded container, restores and clears the saved
        // orientation, and returns to DEFAULT.
        run(controller, 15)
        assertNull(container.parent)
        assertEquals(0, activity.requestedOrientation)
        assertNull(controller.savedOrientation)
        assertEquals(MraidViewState.DEFAULT, view.mraidViewState)
        view.mraidViewState = MraidViewState.RESIZED
        run(controller, 15)
        // Closing from RESIZED moves the view back into its resize holder's content view.
        assertSame(view, view.resizeHolder.contentView.parent)
        assertEquals(MraidViewState.DEFAULT, view.mraidViewState)
        var hidden: Any? = null
        controller.listener = MraidAdController.Listener { hidden = it }
        // Closing from DEFAULT hides the view and passes the controller to the listener.
        run(controller, 15)
        assertEquals(MraidViewState.HIDDEN, view.mraidViewState)
        assertSame(controller, hidden)
    }

    @Test
    fun tasksRequestsAndCallbacks() {
        val done = ArrayList<Any?>()
        run(RewardedAdTask { done += "rewarded" }, 16)
        val callback = object : LiteLoadRequest.Callback {
            override fun onSuccess(result: Any?) { done += result }
            override fun onFailure(error: Any?) { done += error }
        }
        // Kind 17 calls onSuccess with the result for a Success state and onFailure with the error
        // otherwise.
        run(LiteLoadRequest(callback).apply { currentState = RequestState.Success; requestResult = "ok" }, 17)
        run(LiteLoadRequest(callback).apply { errorResult = "err" }, 17)
        // A canceled request calls nothing, and a request with no callback does not throw.
        run(LiteLoadRequest(callback).apply { canceled = true; errorResult = "never" }, 17)
        run(LiteLoadRequest(null), 17)
        // This constructor takes its kind from the ObjectAdapter and reaches the callback through
        // its holder.
        DispatchTask(AdLoadSource(), ObjectAdapter(AdCallbackHolder(AdProcessCallback { done += "loaded" }), 0)).run()
        run(DeferredUpdate { done += it }.apply { pendingValue = "value" }, 23)
        run(TaskHolder { done += "holder" }, 26)
        // The list would show any extra or missing call, and "never" is absent.
        assertEquals(listOf("rewarded", "ok", "err", "loaded", "value", "holder"), done)
    }

    @Test
    fun widgetStandInsAreReached() {
        val clock = com.google.android.material.timepicker.ClockFaceView()
        val grid = androidx.recyclerview.widget.StaggeredGridLayoutManager()
        val popup = ListPopup()
        val pager = androidx.viewpager.widget.ViewPager()
        run(clock, 18); run(grid, 19); run(popup, 24); run(pager, 25)
        // Each kind calls its widget's update once; the popup and pager pass 0 as the selection
        // and the scroll state.
        assertEquals(listOf(1, 1, 0, 0, 1), listOf(clock.updates, grid.gapChecks, popup.selected, pager.scrollState, pager.populateCount))
    }

    @Test
    fun schedulerWorkerRunsTasksAndRequeuesOnFailure() {
        // Zero core threads and one maximum lets a failed worker be replaced by a new one.
        val executor = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        val scheduler = TaskScheduler(TaskScheduler.Backend(executor))
        val logged = java.util.concurrent.CopyOnWriteArrayList<String>()
        // FINE level lets the scheduler's start, finish and failure messages reach the handler.
        TaskScheduler.logger.level = Level.FINE
        TaskScheduler.logger.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        })
        val ran = ArrayList<String>()
        scheduler.tasks.add(ScheduledTask("a") { ran += "a" }.apply { queue = "Q1" })
        scheduler.tasks.add(ScheduledTask("b") { throw IllegalStateException("boom") }.apply { queue = "Q1" })
        scheduler.tasks.add(ScheduledTask("c") { ran += "c" }.apply { queue = "Q1" })
        // The failure of "b" escapes run(), yet "c" still runs on a replacement worker.
        assertThrows(IllegalStateException::class.java) { run(scheduler, 20) }
        executor.shutdown()
        // Waiting for termination makes sure the replacement worker has finished before ran is
        // read.
        executor.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals(listOf("a", "c"), ran)
        assertEquals("Q1 starting: a", logged[0])
        assertTrue(logged[1].startsWith("Q1 finished run in"))
        // The replacement worker may log "c" before the failure of "b" is logged.
        assertTrue(logged.any { it.startsWith("Q1 failed a run in") })
    }

    @Test
    fun toolbarMenuRebuiltThroughWindowCallback() {
        // The proxy answers only the two panel callbacks; create adds one item and both return the
        // given flags.
        fun window(create: Boolean, prepare: Boolean) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
            when (method.name) {
                "onCreatePanelMenu" -> { (args[1] as Menu).add("item"); create }
                "onPreparePanel" -> prepare
                else -> null
            }
        } as Window.Callback
        val menu = MenuModel(context)
        val host = ToolbarMenuHost(ToolbarMenuHost.Toolbar(menu), ToolbarMenuHost.WindowCallback(window(true, true)))
        run(host, 21)
        val callbacks = host.toolbar.callbacks
        run(host, 21)
        // A second run reuses the toolbar's callbacks instead of installing new ones.
        assertSame(callbacks, host.toolbar.callbacks)
        // The menu is rebuilt instead of added to, so two runs leave one item.
        assertEquals(1, menu.size())
        run(ToolbarMenuHost(ToolbarMenuHost.Toolbar(menu), ToolbarMenuHost.WindowCallback(window(true, false))), 21)
        // When prepare returns false, the rebuilt menu is left empty.
        assertEquals(0, menu.size())
    }

    @Test
    fun igniteBindsOrReportsFailures() {
        val connector = IgniteServiceConnector(context, "com.example.ignite")
        run(connector, 27)
        // A successful bind registers the connector itself as the service connection.
        assertEquals(listOf<ServiceConnection>(connector), shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections)
        // "Too many bind requests" is not reported; a SecurityException with no message is
        // reported once.
        for (message in listOf("Too many bind requests", null)) {
            val failing = object : ContextWrapper(context) {
                override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean = throw SecurityException(message)
            }
            run(IgniteServiceConnector(failing, "p"), 27)
        }
        assertEquals(1, IgniteReporter.reports.size)
        assertEquals(IgniteErrorCode.IGNITE_SERVICE_UNAVAILABLE, IgniteReporter.reports[0].second.code)
        // The failure is also logged through the reporter's logger.
        assertEquals("Failed to bind IgniteRemoteService", (IgniteReporter.logHolder.logger as com.fyber.inneractive.sdk.ignite.k).lastMessage)
        // A null context does not throw.
        run(IgniteServiceConnector(null, "p"), 27)
    }

    @Test
    fun omidActivatesOnce() {
        run(context, 28)
        val partner = OmidState.partner as Partner
        assertEquals("Appodeal" to "1.6.3", partner.name to partner.version)
        assertSame(context, Omid.activatedWith)
        // A second activation, even from another context, keeps the first partner.
        run(activity, 28)
        assertSame(partner, OmidState.partner)
        assertTrue(OmidState.activated.get())
    }

    @Test
    fun liveLoadingSessionStartsInitAndPostsIt() {
        val session = LoadingSession(StartupStore(context), Runnable {})
        DispatchTask(session).run()
        // A cleared reference gives the task nothing to start, and nothing is tracked for it.
        run(WeakReference<LoadingSession>(null), 29)
        // Waiting on an empty task makes sure earlier work on that executor has finished.
        WorkQueue.executor.submit {}.get()
        assertSame(session, q.lastRun.a)
        // Starting the live session records exactly one start event for init loading.
        assertEquals(listOf(listOf("start", TrackEventType.InitLoading)), session.eventTracker.events)
    }
}
