/*
 * Small building blocks for animation, bitmaps, transitions, reflection, requests and
 * housekeeping. The vector specs derive each dimension's duration, value and velocity from one
 * base duration. For bitmaps, the scheduler runs each delivery on its executor. A delivery hands
 * the bitmap to its target and then reports through CallbackWrapper. CallbackWrapper removes the
 * delivery from the distributor's pending set and starts CompatBridge kind 14 once the set is
 * empty. The file also describes view transitions, casts objects to interfaces through proxies,
 * and holds request state, listeners, logging and disposal helpers.
 */
package ad.render

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.View
import android.webkit.WebView
import kotlinx.coroutines.DisposableHandle
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import io.bidmachine.AdResponse
import java.io.Closeable
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/** An animation over vectors: its duration, and value and velocity at a play time. */
interface VectorizedSpec {
    fun endVelocity(start: MotionVector, end: MotionVector, startVelocity: MotionVector): MotionVector
    fun isInfinite(): Boolean
    fun durationNanos(start: MotionVector, end: MotionVector, startVelocity: MotionVector): Long
    fun valueAtNanos(playTimeNanos: Long, start: MotionVector, end: MotionVector, startVelocity: MotionVector): MotionVector
    fun velocityAtNanos(playTimeNanos: Long, start: MotionVector, end: MotionVector, startVelocity: MotionVector): MotionVector
}

/**
 * Compared by content, not identity, so MotionVector(1f, 2f) equals and hashes like any other
 * MotionVector(1f, 2f).
 */
class MotionVector(vararg values: Float) {
    @JvmField val values = values

    override fun equals(other: Any?) = other is MotionVector && values.contentEquals(other.values)
    override fun hashCode() = values.contentHashCode()
    override fun toString() = values.contentToString()
}

/** A linear move of every dimension over the same duration in milliseconds. */
open class UniformVectorSpec(private val durationMillis: Float) : VectorizedSpec {
    protected open fun durationOf(dimension: Int): Float = durationMillis

    override fun isInfinite() = false

    /**
     * The longest dimension sets the total: dimensions of 100 and 300 ms give 300,000,000 ns, and
     * an empty vector gives 0.
     */
    override fun durationNanos(start: MotionVector, end: MotionVector, startVelocity: MotionVector): Long =
        ((start.values.indices.maxOfOrNull { durationOf(it) } ?: 0f) * 1_000_000).toLong()

    override fun valueAtNanos(playTimeNanos: Long, start: MotionVector, end: MotionVector, startVelocity: MotionVector) =
        MotionVector(*FloatArray(start.values.size) { i ->
            val duration = durationOf(i) * 1_000_000
            // A non-positive duration jumps straight to the end; otherwise the fraction is
            // clamped, so 150 ms into 300 ms moves from 0 toward 10 and lands at 5.
            val fraction = if (duration <= 0f) 1f else (playTimeNanos / duration).coerceIn(0f, 1f)
            start.values[i] + (end.values[i] - start.values[i]) * fraction
        })

    /** Units per second; 0 once a dimension has arrived. */
    override fun velocityAtNanos(playTimeNanos: Long, start: MotionVector, end: MotionVector, startVelocity: MotionVector) =
        MotionVector(*FloatArray(start.values.size) { i ->
            val duration = durationOf(i) * 1_000_000
            // Speed stays constant for the whole move: going from 0 to 10 over 500 ms gives 20 per
            // second until play time reaches 500 ms.
            if (duration <= 0f || playTimeNanos >= duration) 0f else (end.values[i] - start.values[i]) / (duration / 1e9f)
        })

    /**
     * Samples the velocity at the end of the longest dimension's duration.
     */
    override fun endVelocity(start: MotionVector, end: MotionVector, startVelocity: MotionVector) =
        velocityAtNanos(durationNanos(start, end, startVelocity), start, end, startVelocity)
}

/** Each dimension's duration is the value scaled by that dimension of the vector. */
class VectorBoundSpec(value: Float, private val vector: MotionVector) : UniformVectorSpec(value) {
    /**
     * The vector needs at least as many entries as the animated values; a base of 200 ms with the
     * vector (1, 0.5) gives 200 and 100 ms, and a 0 entry makes that dimension jump to its end.
     */
    override fun durationOf(dimension: Int) = super.durationOf(dimension) * vector.values[dimension]
}

/**
 * Forwards every member to the wrapped spec unchanged.
 */
class VectorSpecAdapter(private val spec: VectorizedSpec) : VectorizedSpec by spec

interface BitmapConsumer {
    fun onBitmap(bitmap: Bitmap)
}

/** Hands one bitmap to several targets through its scheduler, then reports its result once all are delivered. */
class BitmapDistributor(
    @JvmField val targets: List<BitmapConsumer>,
    @JvmField val scale: Double,
    @JvmField val scheduler: Scheduler,
    @JvmField val result: Any?,
    @JvmField val onFinished: (Any?) -> Unit
) {
    class Scheduler(private val executor: Executor) {
        /**
         * A rejected delivery is reported as false instead of throwing.
         */
        fun enqueue(delivery: BitmapDelivery): Boolean = try {
            executor.execute(delivery)
            true
        } catch (e: RejectedExecutionException) {
            false
        }
    }

    /**
     * Synchronized because deliveries remove themselves from whatever threads the executor runs
     * them on; insertion order is kept.
     */
    @JvmField val pending: MutableSet<BitmapDelivery> = java.util.Collections.synchronizedSet(LinkedHashSet())
    @JvmField val cancelled = AtomicBoolean(false)
}

class BitmapDelivery(private val target: BitmapConsumer, private val bitmap: Bitmap, private val callback: CallbackWrapper) : Runnable {
    override fun run() {
        // The target gets the bitmap before the delivery reports itself, so the finish can only
        // follow the hand-over.
        target.onBitmap(bitmap)
        callback.onDelivered(this)
    }
}

/** Kind 11: a delivery done; the distributor finishes (CompatBridge kind 14) when none is pending. */
class CallbackWrapper(private val target: Any?, private val kind: Int) {
    fun onDelivered(delivery: BitmapDelivery) {
        val distributor = target as BitmapDistributor
        // Only a removal that actually took this delivery out and left the set empty starts the
        // finish, so a repeated report does nothing; the target must be a BitmapDistributor.
        if (distributor.pending.remove(delivery) && distributor.pending.isEmpty()) CompatBridge(distributor, 14).onDone()
    }
}

interface MotionStateProvider {
    fun startState(view: View, phase: TransitionPhase): ViewMotionState?
    fun endState(view: View, phase: TransitionPhase): ViewMotionState?
}

data class ViewMotionState(val alpha: Float, val translationX: Float, val translationY: Float) {
    /**
     * Copies the view's alpha and translations at the moment of the call.
     */
    constructor(view: View) : this(view.alpha, view.translationX, view.translationY)
}

enum class TransitionPhase { Enter, Exit }

enum class SlideDirection {
    Left, Right, Top, Bottom;

    fun opposite() = when (this) {
        Left -> Right
        Right -> Left
        Top -> Bottom
        Bottom -> Top
    }
}

/** The effect is 0 for none, 1 to fade, 2 to slide. */
class TransitionSpec(@JvmField val effect: Int, @JvmField val direction: SlideDirection?)

/**
 * Maps each phase to its spec; a phase missing from the map has no spec.
 */
class TransitionConfig(@JvmField val specs: Map<TransitionPhase, TransitionSpec>)

object EnumOrdinals {
    /**
     * Turns the 1-based effect into a 0-based index, so indexing effectKinds with ordinalOf(2)
     * reads slot 1, which holds 2; effect 0 gives -1.
     */
    @JvmStatic
    fun ordinalOf(effect: Int) = effect - 1
}

/**
 * slideDirections follows the declaration order of SlideDirection (Left, Right, Top, Bottom), so a
 * direction's ordinal indexes it directly.
 */
object TransitionMappings {
    /** By effect ordinal: 1 fades, 2 slides. */
    @JvmField val effectKinds = intArrayOf(1, 2)

    /** By direction: from the left starts at -width (2), right at +width (1), top at -height (4), bottom at +height (3). */
    @JvmField val slideDirections = intArrayOf(2, 1, 4, 3)
}

fun interface DisplayCallback {
    fun onDisplay(display: Display)
}

interface DisplayProvider {
    fun requestDisplay(callback: DisplayCallback)
}

interface WebViewProviderSource {
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface?
    fun getProfileStore(): ProfileStoreBoundaryInterface?
    fun getStatics(): StaticsBoundaryInterface?
    fun createWebView(webView: WebView?): WebViewProviderBoundaryInterface?
    fun supportedFeatures(): Array<String>?
}

object BoundaryReflection {
    /** The object as the interface: itself when it implements it, else a proxy calling its methods of the same names. */
    @JvmStatic
    fun <T> castTo(type: Class<T>, value: Any?): T? {
        // A null value gives null instead of a proxy.
        if (value == null) return null
        if (type.isInstance(value)) return type.cast(value)
        // Each proxied call looks up a public method with the same name and parameter types on the
        // value's class, so a missing method fails only when called; a call with no arguments
        // passes an empty array.
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            value.javaClass.getMethod(method.name, *method.parameterTypes).invoke(value, *(args ?: emptyArray()))
        })
    }
}

class LoadFailure(@JvmField val error: Throwable?)

interface FailureListener {
    fun onFailure(failure: LoadFailure?)
}

class ItemHandle(@JvmField val item: Any?)

interface ItemProvider {
    fun get(index: Int): ItemHandle?
}

interface AdResponseListener {
    fun onAdResponse(response: AdResponse)
    fun onAdResponseFailed(error: RequestError?)
}

/** A request's state while its response is awaited: cancelled, destroyed, its owner and the listener waiting. */
class StateHolder(owner: Any, @JvmField val networkManager: Any?, private var listener: Any?) {
    @JvmField val cancelled = AtomicBoolean(false)
    @JvmField val destroyed = AtomicBoolean(false)
    /**
     * Held weakly so this state does not keep the owner alive; get() gives null once the owner is
     * collected.
     */
    @JvmField val ownerRef = WeakReference(owner)
    @JvmField var finished = false

    /**
     * The listener is handed out at most once: the first caller gets it and it is cleared, so any
     * other caller, on any thread, gets null.
     */
    @Synchronized
    fun takeListener(): Any? = listener.also { listener = null }

    fun finish() {
        finished = true
    }
}

interface ErrorListener {
    fun onError(error: Any?)
}

interface Unregisterable {
    fun unregister()
}

interface CompletionListener {
    fun onDone()
}

interface BatchListener {
    fun onItemsHandled(list: ArrayList<Any?>, handled: Boolean)
}

class PendingQueue(@JvmField val items: MutableList<Any?>)

class ListenerHost

interface StringResultHandler {
    fun handleResult(id: String)
    fun handleFailure(failure: LoadFailure?)
}

class DeviceIds {
    @JvmField var appSetId: String? = null
}

class Disposables(@JvmField val primary: DisposableHandle?, @JvmField val secondary: Closeable?)

object Disposer {
    /**
     * A null handle is skipped and the call returns null; close behaves the same way.
     */
    @JvmStatic
    fun dispose(handle: DisposableHandle?) = handle?.dispose()

    @JvmStatic
    fun close(closeable: Closeable?) = closeable?.close()
}

object Handlers {
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    @JvmField val main = Handler(Looper.getMainLooper())
}

class MessageSupplier(private val kind: Int, private val value: Any?) : () -> String {
    /**
     * The text is built on each invoke; for example, a value of 42 gives "Caching response 42".
     */
    override fun invoke() = "Caching response $value"
}

class RetryDelayMessage(private val delayMillis: Long) : () -> String {
    /**
     * For example, 2000 gives "Init failed, retrying in 2000 ms".
     */
    override fun invoke() = "Init failed, retrying in $delayMillis ms"
}

object Utils {
    @JvmStatic
    fun recycleSafely(bitmap: Bitmap) {
        // A bitmap that is already recycled is left alone.
        if (!bitmap.isRecycled) bitmap.recycle()
    }

    /**
     * This can exceed the size of the pixel data when the bitmap reuses a larger buffer.
     */
    @JvmStatic
    fun allocationSize(bitmap: Bitmap) = bitmap.allocationByteCount

    @JvmStatic
    fun stringValue(value: String) = value

    /** The contents of the files in a folder, by name; none when it cannot be read. */
    @JvmStatic
    fun readEntries(directory: File): Map<String, ByteArray> =
        directory.listFiles()?.filter { it.isFile }?.associate { it.name to it.readBytes() } ?: emptyMap()
}
