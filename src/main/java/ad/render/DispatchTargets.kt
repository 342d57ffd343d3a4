/*
 * Types for ad loading and display: request errors, logging, and event tracking for an init
 * session. It also covers a single-threaded work queue, a list auto-scroll ramp, countdown,
 * spinner and progress views, and media sample queues. MRAID view state comes with attach and
 * detach helpers. There is also a light load request, a task scheduler, toolbar menu wiring and
 * service connection state. Many types only hold fields. The real logic sits in small methods such
 * as Ramp.valueAt, MraidView.canHide, ViewAttacher.attach and MraidAdController.findActivity. Some
 * steps are handed to DispatchTask kinds, either run inline or posted.
 */
package ad.render

import android.animation.Animator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.ServiceConnection
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ListView
import io.bidmachine.AdProcessCallback
import io.bidmachine.protobuf.InitResponse
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import java.util.logging.Logger

class RequestError(@JvmField val message: String?)

object AdErrors {
    /**
     * A single shared error instance with a fixed message.
     */
    @JvmField
    val requestFailed = RequestError("Request failed")
}

enum class ResponseStatus { Idle, Busy }

/** Where an ad load came from. */
class AdLoadSource

/** A value handed on with a kind: 22 loads succeed through an AdCallbackHolder, 23 menu items update a host. */
class ObjectAdapter(@JvmField val value: Any?, @JvmField val kind: Int)

class AdCallbackHolder(@JvmField val callback: AdProcessCallback)

object Logs {
    /**
     * Every message from this helper is logged under this one tag.
     */
    private const val TAG = "AdRender"

    @JvmStatic
    fun logMessage(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun logError(error: Throwable) {
        // Passing the throwable makes the log include its stack trace as well as its text.
        Log.e(TAG, error.toString(), error)
    }
}

/** The events of a tracked process, in the order they came: start and finish with their type. */
class EventTracker {
    @JvmField
    val events = ArrayList<List<Any?>>()

    fun eventStart(type: Any?, params: Any?) {
        // Each start adds a two-item entry, so a start of type T appends [start, T].
        events.add(listOf("start", type))
    }

    fun eventFinish(type: Any?, first: Any?, second: Any?, failure: Any?) {
        // Entries keep their arrival order, so a finish of T with failure F appends [finish, T, F]
        // after its start.
        events.add(listOf("finish", type, failure))
    }
}

/** An SDK initialization session: its init event, retry backoff, callback and pending requests. */
class StartupStore(@JvmField val context: Context)

/**
 * Ties an init session to its store and to the task to run on retry.
 */
class LoadingSession(@JvmField val startupStore: StartupStore, @JvmField val retryTask: Runnable) {
    interface Callback {
        fun onSuccess(response: InitResponse)

        fun onInitFailed(error: RequestError?)
    }

    @JvmField
    val eventTracker = EventTracker()

    /**
     * Starts at 0, before any retry backoff has been set.
     */
    @JvmField
    var retryDelay = 0L

    /**
     * Null until a caller registers one.
     */
    @JvmField
    var callback: Callback? = null

    @JvmField
    val pendingRequests = ArrayList<Any?>()
}

object WorkQueue {
    /**
     * One worker thread, so posted runnables run one at a time in the order they were posted.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun post(runnable: Runnable) = executor.execute(runnable)
}

/** Scrolls a list while a touch rests near its edge, by a ramp of speed over time. */
class ListAutoScroller(@JvmField val listView: ListView) {
    /** The speed ramp: up to half speed by [rampUpDuration], then on to full after [stopTime] over the ramp-down. */
    class Ramp(@JvmField val rampUpDuration: Long, @JvmField val rampDownDuration: Long, @JvmField val targetVelocity: Float) {
        @JvmField var startTime = Long.MIN_VALUE
        /**
         * Stays at -1 until a stop time is set, so valueAt keeps following the ramp-up.
         */
        @JvmField var stopTime = -1L
        @JvmField var deltaTime = 0L
        @JvmField var stopValue = 0f

        /**
         * Gives 0 before the start. After stopTime the value rises from 1 - stopValue to 1 over
         * rampDownDuration, so with stopValue 0 it is 1 at once.
         */
        fun valueAt(time: Long): Float = when {
            time < startTime -> 0f
            // During the ramp-up the value climbs linearly to 0.5, so 250 ms into a 500 ms ramp
            // gives 0.25.
            stopTime < 0 || time < stopTime -> 0.5f * ((time - startTime).toFloat() / rampUpDuration).coerceIn(0f, 1f)
            else -> (1 - stopValue) + stopValue * ((time - stopTime).toFloat() / rampDownDuration).coerceIn(0f, 1f)
        }
    }

    @JvmField val targetView: View = listView
    /**
     * The default ramp takes 500 ms each way toward a velocity of 1.
     */
    @JvmField var scroller = Ramp(500, 500, 1f)
    @JvmField var animating = false
    @JvmField var needsReset = false
    @JvmField var needsCancel = false

    /**
     * A negative target velocity checks whether the list can scroll up; zero or positive checks
     * whether it can scroll down.
     */
    fun shouldAnimate(): Boolean = listView.canScrollList(if (scroller.targetVelocity < 0) -1 else 1)

    fun start() {
        animating = true
        needsReset = true
        needsCancel = true
        // The flags are already true when DispatchTask kind 2 runs on the next animation frame,
        // since posting defers it.
        targetView.postOnAnimation(DispatchTask(this, 2))
    }
}

/** Counts down a delay while shown, showing progress and the seconds left. */
class CountdownView(context: Context, @JvmField val timer: Timer) : View(context) {
    class Timer(@JvmField val durationMillis: Long, @JvmField val delay: Float) {
        @JvmField var elapsedMillis = 0L
    }

    class Indicator {
        @JvmField var progress = 0
        @JvmField var secondsLeft = 0

        fun setProgress(progress: Int, secondsLeft: Int) {
            this.progress = progress
            this.secondsLeft = secondsLeft
        }
    }

    fun interface Listener {
        fun onFinished()
    }

    /**
     * Starts with a fresh indicator but can be set to null.
     */
    @JvmField var indicator: Indicator? = Indicator()
    @JvmField var listener: Listener? = null
    @JvmField var completed = false

    fun complete() {
        // Only sets the flag; it does not call the listener.
        completed = true
    }
}

/** A spinner that turns a step on each animated update. */
class SpinnerDrawable : Drawable() {
    @JvmField var rotation = 0f

    fun update(animate: Boolean) {
        // Each animated update adds 30 degrees modulo 360, so 350 becomes 20 and twelve updates
        // return to the start; a false argument changes nothing.
        if (animate) rotation = (rotation + 30f) % 360f
    }

    override fun draw(canvas: Canvas) {
        // The pivot is the exact center of the bounds, so bounds from (0, 0) to (100, 100) turn
        // about (50, 50).
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY())
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Reporting itself as translucent tells views to keep drawing what lies beneath it.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/** A progress overlay over content; hiding fades it out through DispatchTask kind 9. */
class ProgressOverlay(@JvmField val view: View?) {
    @JvmField var shown = true
    @JvmField var content: Any? = null
    @JvmField var hideListener: Animator.AnimatorListener? = null
    /**
     * Holds the percent, the elapsed seconds and the total seconds as floats, in that order.
     */
    @JvmField var progress = floatArrayOf(0f, 0f, 0f)

    fun updateProgress(percent: Float, seconds: Int, totalSeconds: Int) {
        // Builds a new array on each update, so a reader still holding the old one keeps a
        // consistent triple.
        progress = floatArrayOf(percent, seconds.toFloat(), totalSeconds.toFloat())
    }

    /**
     * Runs DispatchTask kind 9 at once on the calling thread instead of posting it.
     */
    fun hide() = DispatchTask(this, 9).run()
}

/** Advances a VAST player's progress while its view is shown. */
class ProgressTicker(@JvmField val view: View, @JvmField val callback: Player, @JvmField val durationMillis: Long) {
    class Controller(@JvmField val progressOverlay: ProgressOverlay?, @JvmField val mraidView: MraidView, @JvmField val skippable: Boolean, @JvmField val skipDelay: Float) {
        @JvmField var skipShown = false

        fun showSkip() {
            skipShown = true
        }
    }

    class Player(@JvmField val controller: Controller)

    @JvmField var elapsedMillis = 0L
}

class ImageLoader

/** Puts a loaded drawable into an image view that may be gone; [target] and [events] serve the image loader's callbacks. */
class ImageLoadTask(@JvmField val loader: ImageLoader, imageView: Any?, @JvmField val drawable: BitmapDrawable?) {
    /**
     * Held weakly so a pending load does not keep the image view alive; target becomes null once
     * the view is collected.
     */
    @JvmField val imageViewRef = WeakReference(imageView)
    val target: Any? get() = imageViewRef.get()
    @JvmField val events = TaskEvents()
}

enum class TaskEvent { OnComplete }

class TaskEvents {
    @JvmField val dispatched = ArrayList<TaskEvent>()

    /**
     * Events are kept in the order they were dispatched.
     */
    fun dispatch(event: TaskEvent) {
        dispatched.add(event)
    }
}

/** A media sample queue and the DRM session it holds. */
class SampleQueue(@JvmField var session: Session?, @JvmField val eventDispatcher: Any?) {
    class Session {
        @JvmField var releasedWith: Any? = null

        fun release(dispatcher: Any?) {
            releasedWith = dispatcher
        }

        /**
         * Same as release: records the dispatcher the session was released with.
         */
        fun releaseWith(dispatcher: Any?) = release(dispatcher)
    }

    @JvmField var format: Any? = null
    @JvmField var resetCount = 0

    fun reset(resetUpstreamFormat: Boolean) {
        // Each call adds one, so two resets leave the count at 2.
        resetCount++
    }
}

class ExtractorHolder(@JvmField var extractor: Any?, @JvmField var input: Any?)

class StreamExtractor {
    @JvmField var released = false

    fun release() {
        released = true
    }
}

class StreamExtractorV2 {
    @JvmField var released = false

    fun release() {
        released = true
    }
}

class ProgressivePeriod(@JvmField val sampleQueues: List<SampleQueue>, @JvmField val extractorHolder: ExtractorHolder)

class ProgressivePeriodV2(@JvmField val sampleQueues: List<SampleQueue>, @JvmField val extractorHolder: ExtractorHolder)

fun interface LoaderReleaseListener {
    fun onLoaderReleased()
}

enum class MraidViewState { LOADING, DEFAULT, RESIZED, EXPANDED, HIDDEN }

/** An MRAID ad view and its state. */
class MraidView(context: Context) : FrameLayout(context) {
    class ResizeHolder(@JvmField val contentView: View)

    /**
     * A new view starts in DEFAULT, the only state in which canHide is true.
     */
    @JvmField var mraidViewState = MraidViewState.DEFAULT
    @JvmField val closed = AtomicBoolean(false)
    /**
     * Starts with a placeholder view built from the same context.
     */
    @JvmField var resizeHolder = ResizeHolder(View(context))

    fun setViewState(state: MraidViewState) {
        mraidViewState = state
    }

    /**
     * Returns to DEFAULT, which makes the view hideable again.
     */
    fun collapse() = setViewState(MraidViewState.DEFAULT)

    /**
     * Only DEFAULT allows hiding; LOADING, RESIZED, EXPANDED and HIDDEN all refuse.
     */
    fun canHide(): Boolean = mraidViewState == MraidViewState.DEFAULT
}

object ViewAttacher {
    @JvmStatic
    fun attach(parent: ViewGroup, child: View, params: ViewGroup.LayoutParams?) {
        // The child must be detached first, because adding a view that still has a parent throws
        // IllegalStateException.
        ViewDetacher.removeFromParent(child)
        // Without params, the parent applies its default layout params.
        if (params != null) parent.addView(child, params) else parent.addView(child)
    }
}

object ViewDetacher {
    /**
     * Does nothing for a view without a parent; a parent that is not a ViewGroup fails the cast.
     */
    @JvmStatic
    fun removeFromParent(view: View) {
        (view.parent as ViewGroup?)?.removeView(view)
    }
}

class MraidAdController(@JvmField val context: Context, @JvmField val mraidView: MraidView) {
    fun interface Listener {
        fun onHidden(controller: MraidAdController)
    }

    @JvmField var expandedContainer: ViewGroup? = null
    @JvmField var savedOrientation: Int? = null
    @JvmField var listener: Listener? = null

    fun findActivity(): Activity? {
        var current: Context? = context
        // Unwraps context wrappers until it reaches an Activity, so an activity behind a theme
        // wrapper is found on the second step. An application context ends in null.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}

class RewardedAdTask(@JvmField val body: Runnable) {
    companion object {
        /**
         * Runs the body at once on the caller's thread.
         */
        @JvmStatic
        fun execute(task: RewardedAdTask) = task.body.run()
    }
}

enum class RequestState { Pending, Success, Failed }

/** A light ad load request and the outcome it reports to its callback. */
class LiteLoadRequest(@JvmField val callback: Callback?) {
    interface Callback {
        fun onSuccess(result: Any?)

        fun onFailure(error: Any?)
    }

    /**
     * Starts as Pending; requestResult and errorResult stay null until set.
     */
    @JvmField var currentState = RequestState.Pending
    @JvmField var requestResult: Any? = null
    @JvmField var errorResult: Any? = null
    @JvmField var canceled = false
    @JvmField var reported = false

    fun isCanceled() = canceled

    companion object {
        @JvmStatic
        fun `_access$100`(request: LiteLoadRequest) {
            // Only marks the request as reported; the callback is not called here.
            request.reported = true
        }
    }
}

/** Runs scheduled tasks on worker threads of its backend. */
class TaskScheduler(@JvmField val backend: Backend) {
    class Backend(@JvmField val executor: ThreadPoolExecutor)

    @JvmField val tasks = ArrayDeque<ScheduledTask>()

    /**
     * Takes tasks from the front in FIFO order; an empty queue gives null instead of throwing.
     */
    fun nextTask(): ScheduledTask? = tasks.removeFirstOrNull()

    companion object {
        /**
         * Named after the class, so the usual logging setup can turn its FINE output on or off.
         */
        @JvmField
        val logger: Logger = Logger.getLogger(TaskScheduler::class.java.name)

        /**
         * Hands the task to ScheduledTask.runTask on the caller's thread.
         */
        @JvmStatic
        fun runTask(scheduler: TaskScheduler, task: ScheduledTask) = ScheduledTask.runTask(task)
    }
}

object TaskLog {
    @JvmStatic
    fun log(task: ScheduledTask, queue: Any, message: String) {
        // Logged at FINE, so it appears only when that level is enabled; queue Q, message starting
        // and task T give "Q starting: T".
        TaskScheduler.logger.log(Level.FINE, "$queue $message: ${task.name}")
    }

    /**
     * Integer division drops the sub-microsecond part, so 1,999 ns prints as 1 µs.
     */
    @JvmStatic
    fun formatDuration(nanos: Long): String = "${nanos / 1000} µs"
}

/** A menu whose change notifications can be paused while it is rebuilt. */
class MenuModel(context: Context) : com.android.internal.view.menu.MenuBuilder(context) {
    /**
     * Match each stop with a start; changes made in between are reported when dispatching resumes.
     */
    fun stopDispatchingChanges() = stopDispatchingItemsChanged()

    fun startDispatchingChanges() = startDispatchingItemsChanged()
}

class ToolbarMenuCallback(@JvmField val host: ToolbarMenuHost)

/** A toolbar's menu, rebuilt through the window callback that it wraps. */
class ToolbarMenuHost(@JvmField val toolbar: Toolbar, @JvmField val windowCallback: WindowCallback) {
    class Toolbar(private val menu: Menu) {
        @JvmField var callbacks: List<Any?> = emptyList()

        fun setMenuCallbacks(presenterCallback: ToolbarMenuCallback, menuCallback: ObjectAdapter) {
            // Replaces any earlier pair, with the presenter callback first in the list.
            callbacks = listOf(presenterCallback, menuCallback)
        }

        fun getMenu(): Menu = menu
    }

    class WindowCallback(@JvmField val wrapped: Window.Callback) {
        /**
         * Passes the call and its result straight through to the wrapped window callback.
         */
        fun onPreparePanel(featureId: Int, view: View?, menu: Menu) = wrapped.onPreparePanel(featureId, view, menu)
    }

    @JvmField var menuCallbacksSet = false
}

class DeferredUpdate(private val consumer: (Any?) -> Unit) {
    @JvmField var pendingValue: Any? = null

    /**
     * Calls the consumer right away; pendingValue is not read or changed here.
     */
    fun dispatch(value: Any?) = consumer(value)
}

class ListPopup {
    /**
     * -1 means nothing is selected.
     */
    @JvmField var selected = -1

    fun setSelectedIndex(index: Int) {
        selected = index
    }
}

class TaskHolder(@JvmField val task: Task) {
    fun interface Task {
        fun execute()
    }
}

enum class IgniteEvent { ONE_DT_GENERAL_ERROR }

enum class IgniteErrorCode { IGNITE_SERVICE_UNAVAILABLE }

class IgniteError(@JvmField val cause: Throwable, @JvmField val code: IgniteErrorCode)

object IgniteErrors {
    @JvmStatic
    fun create(cause: Throwable, code: IgniteErrorCode) = IgniteError(cause, code)
}

object IgniteReporter {
    class LogHolder(@JvmField var logger: Any?)

    @JvmField
    val logHolder = LogHolder(com.fyber.inneractive.sdk.ignite.k())

    @JvmField
    val reports = ArrayList<Pair<IgniteEvent, IgniteError>>()

    @JvmStatic
    fun report(event: IgniteEvent, error: IgniteError) {
        /**
         * Reports are kept in the order they came, each as an event paired with its error.
         */
        reports.add(event to error)
    }
}

/** Binds the Ignite remote service of a package. */
class IgniteServiceConnector(@JvmField val context: Context?, @JvmField val servicePackage: String) : ServiceConnection {
    @JvmField val lock = Any()
    /**
     * Holds the binder while connected and null otherwise, since disconnecting clears it.
     */
    @JvmField var service: IBinder? = null

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = binder
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }
}

object OmidState {
    /**
     * Process-wide state: the partner is null until set, and activated starts false.
     */
    @JvmField
    var partner: Any? = null

    @JvmField
    val activated = AtomicBoolean(false)
}
