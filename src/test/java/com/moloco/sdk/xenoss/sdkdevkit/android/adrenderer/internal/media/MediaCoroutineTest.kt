/*
 * Exercises MediaCoroutine, one suspendable task type whose job depends on the objects it is built
 * with. Those jobs include media caching, showing a VAST activity, HTTP POST, MRAID download,
 * lifecycle-bound collection, locking and image interception. They also include recomposition,
 * touch handling, view loading and corner scanning. A local HttpServer answers a numeric path with
 * that status and anything else with 200. It records the method, Content-Encoding and body size of
 * every request. The run and call helpers start the task directly through invoke, so a result
 * returned at once and one delivered later both reach the test.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import android.graphics.Rect
import android.view.View
import com.moloco.sdk.acm.db.DatabaseAccess
import com.moloco.sdk.internal.publisher.PublisherAdSession
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.creative.mraid.MraidContentLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.touch.TouchGestureState
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vendor.*
import java.io.File
import java.net.InetSocketAddress
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class MediaCoroutineTest {
    private val requests = ArrayList<String>()
    /**
     * Port 0 lets the system choose a free port, which base reads back from the server address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests += "${ex.requestMethod} ${ex.requestHeaders.getFirst("Content-Encoding")} ${ex.requestBody.readBytes().size}"
            val code = ex.requestURI.path.removePrefix("/").toIntOrNull() ?: 200
            ex.sendResponseHeaders(code, 0)
            ex.responseBody.use { it.write("content".toByteArray()) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop(0)

    /**
     * Blocks the test thread until the task ends, for tests not already inside a coroutine.
     */
    private fun MediaCoroutine.run(receiver: Any? = null): Any? = runBlocking { call(receiver) }
    /**
     * The continuation is handed to invoke. If invoke returns COROUTINE_SUSPENDED the caller waits
     * for that continuation to resume; otherwise the returned value is the result.
     */
    private suspend fun MediaCoroutine.call(receiver: Any?): Any? = suspendCoroutineUninterceptedOrReturn { invoke(receiver, it) }

    @Test
    fun mediaCacheDownloadRunsInBackgroundThenForgetsUrl() {
        var seen = ""
        // Records its arguments and whether it ran on a Dispatchers.Default worker, whose thread
        // names start with DefaultDispatcher.
        val manager = MediaCacheManager { url, file, tag, _ -> seen = "$url $file $tag ${Thread.currentThread().name.startsWith("DefaultDispatcher")}" }
        // Entries pre-filled for the URL must be gone afterwards, showing the task drops the URL
        // once done.
        manager.activeJobs["u"] = 1
        manager.activeStreams["u"] = 2
        MediaCoroutine(manager, "u", File("f"), "t", null, null, 0).run()
        assertEquals("u f t true", seen)
        assertTrue(manager.activeJobs.isEmpty() && manager.activeStreams.isEmpty())
    }

    @Test
    fun vastShowLastsUntilItsActivityEndsAndAlwaysReleases(): Unit = runBlocking {
        val renderer = VastAdRenderer()
        val session = PublisherAdSession()
        // UNDISPATCHED runs the task on this thread right away, so the activity start has already
        // been requested when show returns.
        suspend fun show() = async(start = CoroutineStart.UNDISPATCHED) {
            MediaCoroutine(renderer, AdRenderConfig("settings"), session, context, "p", null).call(null)
        }.also { yield() }
        // Builds the activity from the intent Robolectric captured, so it carries the payload
        // extra.
        fun open() = Robolectric.buildActivity(VastActivity::class.java, shadowOf(context).nextStartedActivity).create()
        // Set before showing, so the later false shows the finished task cleared it.
        DatabaseAccess.held = true
        val call = show()
        val shown = open()
        // While shown, the activity's static fields hold the renderer, display settings and
        // session, and the intent carries the placement string.
        assertEquals(listOf(renderer, "settings", session, "p"),
            listOf(VastActivity.renderer, VastActivity.displaySettings, VastActivity.session, shown.get().intent.getStringExtra("payload")))
        // Destroying the activity ends the task, whose result is a completed Job, and clears all
        // three static fields.
        shown.destroy()
        assertTrue((call.await() as Job).isCompleted)
        assertNull(VastActivity.renderer ?: VastActivity.displaySettings ?: VastActivity.session)
        assertFalse(DatabaseAccess.held)
        val cancelled = show()
        val open = open()
        // Cancelling the waiting task finishes the open activity and still clears the static
        // fields.
        cancelled.cancelAndJoin()
        assertTrue(open.get().isFinishing)
        assertNull(VastActivity.renderer ?: VastActivity.displaySettings ?: VastActivity.session)
        DatabaseAccess.held = true
        // With null session and context the task throws NullPointerException, yet the renderer is
        // still cleared and held reset.
        assertThrows(NullPointerException::class.java) { MediaCoroutine(renderer, AdRenderConfig("s"), null, null, "p", null).run() }
        assertNull(VastActivity.renderer)
        assertFalse(DatabaseAccess.held)
    }

    @Test
    fun httpPostSendsBodyAndTellsSuccess() {
        val client = WebClient()
        // The server still records POST, so this GET customizer does not change the method.
        val toGet: RequestCustomizer = { it.setMethod("GET") }
        // A 200 reply yields true, and the gzip encoding and two-byte body reach the server.
        assertEquals(true, MediaCoroutine(client, "$base/ok", "gzip", byteArrayOf(1, 2), toGet, null, 2).run())
        // A 500 and a 300 both yield false, so a redirect counts as failure too. A blank encoding
        // and a null body send no Content-Encoding and an empty body.
        assertEquals(false, MediaCoroutine(client, "$base/500", " ", null, null, null, 2).run())
        assertEquals(false, MediaCoroutine(client, "$base/300", null, null, null, null, 2).run())
        assertEquals(listOf("POST gzip 2", "POST null 0", "POST null 0"), requests)
    }

    @Test
    fun mraidDownloadWaitsForGateAndReportsFailure(): Unit = runBlocking {
        val loader = MraidContentLoader(lazyOf(FileDownloader()))
        val file = File.createTempFile("mraid", ".html").apply { deleteOnExit() }
        val request = MraidDownloadRequest("x")
        // This pending entry must be gone once the download completes.
        loader.pendingDownloads[request] = 1
        // For 50 ms the download stays unfinished, showing it waits for the loader's ready gate.
        val download = async { MediaCoroutine(loader, "$base/ok", file, 5.seconds, request, null, 3).call(null) as Result<*> }
        delay(50)
        assertFalse(download.isCompleted)
        // Opening the gate lets the download run; the result wraps the same file object, now
        // holding the server's body.
        loader.readyGate.ready.complete(Unit)
        assertSame(file, (download.await().getOrThrow() as DownloadedContent).file)
        assertEquals("content", file.readText())
        assertTrue(loader.pendingDownloads.isEmpty())
        // A 404 gives a failed Result whose message names the URL and which keeps an underlying
        // cause.
        val failed = MediaCoroutine(loader, "$base/404", file, 5.seconds, request, null, 3).call(null) as Result<*>
        assertEquals("Failed to download content from url ($base/404)", failed.exceptionOrNull()!!.message)
        assertNotNull(failed.exceptionOrNull()!!.cause)
    }

    @Test
    fun repeatOnLifecycle() {
        fun collect(stage: LifecycleStage, min: LifecycleStage) = runBlocking {
            // channelFlow supplies the producer scope as receiver, so values the task sends become
            // the flow's items.
            channelFlow<Any?> { MediaCoroutine(LifecycleSource(stage), min, null, flowOf(1, 2), null, 4).call(this) }.toList()
        }
        // RESUMED meets a STARTED minimum, so both items pass; a DESTROYED source completes with
        // nothing, and INITIALIZED as minimum is rejected.
        assertEquals(listOf(1, 2), collect(LifecycleStage.RESUMED, LifecycleStage.STARTED))
        assertEquals(emptyList<Any>(), collect(LifecycleStage.DESTROYED, LifecycleStage.STARTED))
        assertEquals("repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state.",
            assertThrows(IllegalArgumentException::class.java) { collect(LifecycleStage.RESUMED, LifecycleStage.INITIALIZED) }.message)
    }

    @Test
    fun withLockHoldsAndAlwaysReleases(): Unit = runBlocking {
        val lock = SuspendLock()
        // Reports whether the mutex is held while the block runs; the 1 ms delay makes it suspend
        // while holding the lock.
        val block: suspend (Any?) -> Any? = { delay(1); lock.mutex.isLocked }
        assertEquals(true, MediaCoroutine(lock, block as SuspendBlock, null).call(this))
        assertFalse(lock.mutex.isLocked)
        // A throwing block must still leave the mutex unlocked.
        val failing: suspend (Any?) -> Any? = { throw IllegalStateException() }
        assertThrows(IllegalStateException::class.java) { runBlocking { MediaCoroutine(lock, failing as SuspendBlock, null).call(this) } }
        assertFalse(lock.mutex.isLocked)
    }

    @Test
    fun imageRequestStartsChainAtZero() {
        val size = TargetSize(1, 2)
        // The only interceptor returns the chain fields it sees: index 0, the request data, the
        // target size and isBitmap true when a Bitmap is passed.
        val pipeline = ImagePipeline(listOf({ c: InterceptorChain -> listOf(c.index, c.data, c.size, c.isBitmap) }))
        assertEquals(listOf(0, "d", size, true), MediaCoroutine(pipeline, ImageRequest("d"), size, null, android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888), null, 6).run())
    }

    @Test
    fun recomposerRunsOnceAndUndoesOnExit(): Unit = runBlocking {
        val runner = ComposeRunner("info")
        var during = emptyList<Any?>()
        // Captures, during the run, whether the runner has a job, how many apply observers are
        // registered and which runner was added last to the running set.
        val task = RecomposerTask { during = listOf(runner.runnerJob != null, GlobalSnapshots.applyObservers.size, (ComposeRunner.runningRunners.value as LinkedKeySet).lastKey) }
        MediaCoroutine(runner, task, FrameClock(), null).call(this)
        assertEquals(listOf(true, 1, "info"), during)
        // Afterwards the job is cleared, the observer removed and the running set emptied.
        assertEquals(listOf(null, 0, true), listOf(runner.runnerJob, GlobalSnapshots.applyObservers.size, (ComposeRunner.runningRunners.value as LinkedKeySet).isEmpty()))
        // Each later case keeps the earlier settings yet gets its own error, so checks run in this
        // order: close cause, shutdown, already running.
        runner.runnerJob = Job()
        assertEquals("Recomposer already running", assertThrows(IllegalStateException::class.java) { runBlocking { MediaCoroutine(runner, task, null, null).call(this) } }.message)
        runner.stateFlow.value = RunnerState.ShuttingDown
        assertEquals("Recomposer shut down", assertThrows(IllegalStateException::class.java) { runBlocking { MediaCoroutine(runner, task, null, null).call(this) } }.message)
        runner.closeCause = ArithmeticException()
        assertThrows(ArithmeticException::class.java) { runBlocking { MediaCoroutine(runner, task, null, null).call(this) } }
    }

    @Test
    fun touchGesturesResetTrackerThenHandleInput(): Unit = runBlocking {
        // History and flags are set beforehand so their reset is visible.
        val state = TouchGestureState().apply { pointerHistory.positions.add(1f to 1f); started = true; moved = true }
        var handled: Any? = null
        // The handler receives the gesture state as its second argument.
        MediaCoroutine(state, PointerScope(), GestureHandler { _, s, _ -> handled = s }, null, null, 8).call(this)
        assertSame(state, handled)
        assertTrue(state.pointerHistory.positions.isEmpty() && !state.started && !state.moved)
    }

    @Test
    fun viewLoadShowsLoadedViewOnly() {
        val view = View(context)
        val target = DisplayTarget()
        val loader = ViewLoader { view }
        // The loader records the loaded view with its target; when loading yields null, nothing is
        // recorded as shown.
        MediaCoroutine(loader, ViewRequest(true), target, null, null, null, 9).run()
        assertEquals(listOf(view, target, true, null, null), loader.shown)
        val empty = ViewLoader { null }
        MediaCoroutine(empty, ViewRequest(true), target, null, null, null, 9).run()
        assertNull(empty.shown)
    }

    @Test
    fun cornerScanInsetsEachCorner(): Unit = runBlocking {
        // Layout passes values through, with inset 10 and size 20. For a 100 by 200 rect, the
        // right corners start at 100 − 10 − 20 = 70 and the bottom ones at 200 − 10 − 20 = 170.
        val scanner = CornerScanner(ScannerSettings(CornerLayout({ _, _, v -> v }, 10, 20))) { _, rect -> rect }
        assertEquals(listOf(Rect(10, 10, 30, 30), Rect(70, 10, 90, 30), Rect(10, 170, 30, 190), Rect(70, 170, 90, 190)),
            MediaCoroutine(scanner, Rect(0, 0, 100, 200), Dispatchers.Default, null, null, 10).call(this))
        // An empty Rect yields no corners.
        assertEquals(emptyList<Any>(), MediaCoroutine(scanner, Rect(), Dispatchers.Default, null, null, 10).call(this))
    }

    @Test
    fun resumeAtUnexpectedLabelFails() {
        // A label the task never defines makes invokeSuspend throw rather than do nothing.
        val task = MediaCoroutine(MediaCacheManager { _, _, _, _ -> }, "u", null, null, null, null, 0).apply { label = 7 }
        assertEquals("call to 'resume' before 'invoke' with coroutine", assertThrows(IllegalStateException::class.java) { task.invokeSuspend(Result.success(Unit)) }.message)
    }
}
