/*
 * Gathers small holders, interfaces and helpers for ad events, caching and media parsing. Ad
 * events go through AdEventBridge, which owns an AdStateTracker and an AdController. Each notifier
 * Runnable captures a bridge and, when run, passes an event name and its data to that bridge's
 * listener. AdStateTracker updates its state under its own lock, so the first load result wins and
 * a close stops any later change to the shown state. The media types hold parsing state, such as a
 * byte reader with a moving position and track formats copied from a builder.
 */
package ad.render

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsCompat
import coil.memory.MemoryCache
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.time.Instant
import java.util.UUID

interface ContentInfoBuilder {
    fun build(): ContentInfoHolder
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
    fun setExtras(bundle: Bundle?)
}

interface ContentInfoAccess {
    fun getClip(): ClipData
    fun getFlags(): Int
    fun getSource(): Int
    fun getWrapped(): ContentInfo
}

/** A built ContentInfo, as its compat wrapper. */
class ContentInfoHolder(@JvmField val compat: TypedWrapper)

object ContentInfoHelper {
    /**
     * Each helper calls the matching ContentInfo.Builder method. ContentInfo and its builder exist
     * only from Android API 31, so callers must check the SDK level first.
     */
    @JvmStatic fun newBuilder(clip: ClipData, source: Int) = ContentInfo.Builder(clip, source)
    @JvmStatic fun setLinkUri(builder: ContentInfo.Builder, uri: Uri?) { builder.setLinkUri(uri) }
    @JvmStatic fun setFlags(builder: ContentInfo.Builder, flags: Int) { builder.setFlags(flags) }
    @JvmStatic fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) { builder.setExtras(extras) }
}

class CacheValue(@JvmField val bitmap: Bitmap, @JvmField val extras: Map<*, *>)

interface StrongCache {
    fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<*, *>)
    fun get(key: MemoryCache.Key): CacheValue?
}

/** Bitmaps held weakly by key, with their extras and size. */
class WeakCache {
    /**
     * The bitmap is wrapped in a WeakReference, so the entry does not keep it alive. Once the
     * bitmap is collected, the entry still holds its extras and size, but the reference yields
     * null.
     */
    class Entry(bitmap: Bitmap, @JvmField val extras: Map<*, *>, @JvmField val size: Int) {
        @JvmField val bitmap = WeakReference(bitmap)
    }

    /**
     * LinkedHashMap keeps insertion order, and setting an existing key replaces its entry but
     * keeps that key's original place in the order.
     */
    @JvmField val entries = LinkedHashMap<MemoryCache.Key, Entry>()

    @Synchronized
    fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<*, *>, size: Int) {
        entries[key] = Entry(bitmap, extras, size)
    }
}

interface Transformer { fun apply(input: Any?): Any? }

class TaskOutcome(@JvmField val value: Any?)

interface ValueProvider { fun get(): Any }

class InstanceHolder(@JvmField val instance: Any?)

/** A clock: kind 8 reads wall time, any other kind the time since boot. */
class TimeSource(@JvmField val kind: Int)

class ContextFactory(@JvmField val context: Context, @JvmField val primaryClock: TimeSource, @JvmField val secondaryClock: TimeSource, @JvmField val kind: Int)

/** Kind 3: the context's application context. */
class ContextSupplier(private val context: Context, private val kind: Int) : () -> Any {
    /**
     * Reads applicationContext on every invoke, whatever kind was given.
     */
    override fun invoke(): Any = context.applicationContext
}

interface ShaderFactory { fun getShader(flag: Boolean): Shader }

interface WindowInsetsListener { fun onApplyWindowInsets(view: View?, insets: WindowInsetsCompat?): WindowInsetsCompat? }

class CoordinatorParams(width: Int, height: Int) : FrameLayout.LayoutParams(width, height) {
    @JvmField var behavior: Any? = null
}

class SequenceableSource

interface ContinueLoadingCallback { fun onContinueLoadingRequested(source: SequenceableSource) }

class TrackGroupInfo(@JvmField val id: String)

class TrackGroupList(private val groups: Array<TrackGroupInfo?>) {
    /**
     * length is fixed from the array size at construction. get returns null for an empty slot and
     * throws for an index outside 0 until length.
     */
    @JvmField val length = groups.size

    fun get(index: Int) = groups[index]
}

/** An HLS media period: its stream wrappers prepare, then their track groups are joined. */
class HlsPeriod(@JvmField val streamWrappers: List<StreamWrapper>, @JvmField val callback: Callback) {
    class StreamWrapper(@JvmField val trackGroups: TrackGroupList) {
        fun assertPrepared() {}
    }

    interface Callback {
        fun onPrepared(period: HlsPeriod)
        fun onContinueLoadingRequested(period: HlsPeriod)
    }

    /**
     * Starts equal to the number of stream wrappers, so an empty list starts it at 0; trackGroups
     * stays null until something assigns it.
     */
    @JvmField var pendingPrepareCount = streamWrappers.size
    @JvmField var trackGroups: TrackGroupList? = null
}

/** A status with a priority; a higher one replaces a lower one. */
interface Status { val priority: Int }

/**
 * Priority 0 is the lowest of the fixed statuses. RankedStatus takes any int, and TerminalStatus
 * uses Int.MAX_VALUE, which no RankedStatus can exceed. NONE is one shared IdleStatus.
 */
open class IdleStatus : Status { override val priority = 0 }

class RankedStatus(override val priority: Int) : Status

class TerminalStatus : Status { override val priority = Int.MAX_VALUE }

object States {
    @JvmField val NONE: Status = IdleStatus()
}

object MainThread {
    /**
     * The Handler is bound to the main Looper, so posted runnables run on the main thread in the
     * order they were posted. post returns false if the looper is quitting.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic fun post(runnable: Runnable) = handler.post(runnable)
}

/** An ad's show state: loaded, shown, the once-only event flags, and the events sent (8 impression, 11 close, 12 expiry). */
class AdStateTracker {
    @JvmField val e = java.util.concurrent.atomic.AtomicBoolean(false)
    @JvmField val j = java.util.concurrent.atomic.AtomicBoolean(false)
    @JvmField val k = java.util.concurrent.atomic.AtomicBoolean(false)
    @JvmField val m = java.util.concurrent.atomic.AtomicBoolean(false)
    /**
     * a appends to events under the tracker's lock, keeping call order and duplicates.
     */
    @JvmField val events = ArrayList<Int>()
    /**
     * null means no load result has been recorded yet.
     */
    @JvmField var loaded: Boolean? = null
    @JvmField var shown = false

    /** Records a loaded or failed load; true the first time. */
    @Synchronized
    fun c(loaded: Boolean): Boolean {
        // Once any result, true or false, is stored, later calls return false and leave it
        // unchanged. For example, c(false) then c(true) returns true and then false, and loaded
        // stays false.
        if (this.loaded != null) return false
        this.loaded = loaded
        return true
    }

    /** Records the shown state; true when it changes before the ad has ended. */
    @Synchronized
    fun e(shown: Boolean): Boolean {
        // Returns false once a close has set e, or when the state is unchanged. For example,
        // e(true) twice returns true and then false.
        if (e.get() || this.shown == shown) return false
        this.shown = shown
        return true
    }

    /** A ready ad is reported while it has not ended. */
    fun g(): Boolean = !e.get()

    /** Sends an event; a close (11) ends the ad. */
    @Synchronized
    fun a(event: Int) {
        // The event is recorded before the check, so the closing 11 is itself in the list. e is
        // set here and never cleared, so afterwards e(...) keeps returning false and g returns
        // false.
        events.add(event)
        if (event == 11) e.set(true)
    }
}

class AdController {
    /**
     * Starts at 0 and goes up by one on each reset call.
     */
    @JvmField var resets = 0

    fun reset() {
        resets++
    }
}

/** Carries an ad's events to its listener, by name with their data, on the main thread. */
class AdEventBridge(@JvmField val listener: (String, Any?) -> Unit) {
    /**
     * Each bridge creates its own tracker and controller, so all notifiers built from one bridge
     * share that state.
     */
    @JvmField val tracker = AdStateTracker()
    @JvmField val controller = AdController()
}

/** The tracker's shown state when the notice was made. */
class StateNotifier(private val bridge: AdEventBridge) : Runnable {
    /**
     * shown is read once, when the notifier is constructed rather than when it runs, so a later
     * change to the tracker does not alter the value it reports.
     */
    private val shown = bridge.tracker.shown

    override fun run() = bridge.listener("state", shown)
}

/** Kind 0: an error; 1: a load failure. */
class ErrorNotifier(private val bridge: AdEventBridge, private val error: AdError?, private val kind: Int) : Runnable {
    /**
     * Kind 0 sends error, and every other kind sends loadFailed; either way the data is the error,
     * which may be null.
     */
    override fun run() = bridge.listener(if (kind == 0) "error" else "loadFailed", error)
}

/** Kind 0: closed; 1: loaded; 2: expired. */
class EventNotifier(private val bridge: AdEventBridge, private val kind: Int) : Runnable {
    /**
     * A kind outside 0 to 2 makes the list lookup throw IndexOutOfBoundsException when the
     * notifier runs, not when it is built.
     */
    override fun run() = bridge.listener(listOf("closed", "loaded", "expired")[kind], null)
}

/** Kind 2: an impression; 3: an update; 4: a message; 19: a show failure with its error. */
class PayloadNotifier(private val kind: Int, private val bridge: AdEventBridge, private val payload: Any?, private val error: AdError? = null) : Runnable {
    /**
     * Only kinds 2, 3 and 4 pass the payload. Every other kind, not just 19, sends showFailed with
     * the error and drops the payload.
     */
    override fun run() = when (kind) {
        2 -> bridge.listener("impression", payload)
        3 -> bridge.listener("update", payload)
        4 -> bridge.listener("message", payload)
        else -> bridge.listener("showFailed", error)
    }
}

/** The ad event callbacks of an ad network. */
interface AdEventCallbacks {
    fun onAdReady(ad: Any?)
    fun onAdImpression(ad: Any?, info: ImpressionInfo?)
    fun onAdHidden(ad: Any?)
    fun onAdShown(ad: Any?)
    fun onAdLoadFailed(ad: Any?, error: AdError?)
    fun onAdShowFailed(ad: Any?, info: AdDisplayInfo?, error: AdError?)
    fun onAdError(ad: Any?, error: AdError?)
    fun onAdExpired(ad: Any?)
    fun onAdLoaded(ad: Any?)
    fun onAdUpdate(ad: Any?, update: AdUpdate?)
    fun onAdClosed(ad: Any?)
    fun onAdMessage(ad: Any?, message: AdMessage?)
    fun onStateChanged(state: Int)
}

class ImpressionInfo
class AdDisplayInfo
class AdError(@JvmField val message: String?)
class AdUpdate
class AdMessage
class BannerConfig
class InterstitialConfig
class NativeConfig
interface BannerSource
interface InterstitialSource
interface NativeSource
class BannerEvent
class InterstitialEvent
class NativeEvent

object PrimaryIds { @JvmField val ID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed") }
object SecondaryIds { @JvmField val ID: UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95") }
object DefaultIds { @JvmField val ID: UUID = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e") }

/** A list that cannot be changed. */
class FrozenList(items: List<Any?>) : List<Any?> by items {
    /**
     * Delegation keeps the given list itself rather than a copy, and Kotlin's List interface
     * exposes no methods that change it.
     */
    companion object {
        @JvmField val EMPTY = FrozenList(emptyList())
    }
}

/** A LinkedHashMap that keeps at most its initial capacity of entries, dropping the eldest. */
class BoundedMap(private val maxSize: Int, loadFactor: Float, accessOrder: Boolean) : LinkedHashMap<Any?, Any?>(maxSize, loadFactor, accessOrder) {
    /**
     * Returning true once size exceeds maxSize makes put drop the eldest entry after inserting.
     * With accessOrder true, the eldest is the least recently accessed entry. For example, with
     * maxSize 2, putting a, b and c leaves b and c.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?) = size > maxSize
}

/** Bytes read from a position. */
class ParsableBytes(@JvmField val data: ByteArray) {
    /**
     * Allocates a zero-filled array; position starts at 0.
     */
    constructor(size: Int) : this(ByteArray(size))

    @JvmField var position = 0

    fun bytesLeft() = data.size - position
    /**
     * Masking with 0xFF turns the signed byte into a value from 0 to 255, so byte -1 reads as 255.
     * Reading at or past the end throws ArrayIndexOutOfBoundsException.
     */
    fun readUnsignedByte() = data[position++].toInt() and 0xFF
    /**
     * skipBytes and setPosition do no bounds check, so position can move past the end, and
     * bytesLeft then goes negative.
     */
    fun skipBytes(count: Int) { position += count }
    fun setPosition(position: Int) { this.position = position }
    /**
     * Decodes length bytes from position in the given charset, then advances position by length. A
     * range past the end throws before position moves.
     */
    fun readString(length: Int, charset: Charset) = String(data, position, length, charset).also { position += length }
}

object TextEncodings { @JvmField val ASCII: Charset = Charsets.US_ASCII }

class FormatBuilder {
    @JvmField var sampleMimeType: String? = null
    @JvmField var language: String? = null
    /**
     * Holds -1 when no accessibility channel has been set.
     */
    @JvmField var accessibilityChannel = -1
    @JvmField var initializationData: List<ByteArray>? = null
}

/**
 * Copies the builder's fields at construction, so later builder changes do not reach it; the
 * initializationData list itself is shared, not copied.
 */
class TrackFormat(builder: FormatBuilder) {
    @JvmField val sampleMimeType = builder.sampleMimeType
    @JvmField val language = builder.language
    @JvmField val accessibilityChannel = builder.accessibilityChannel
    @JvmField val initializationData = builder.initializationData
}

/** A transport stream's elementary stream info, or a section reader's mime type and kind. */
class DataBundle(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val payload: Any?) {
    /**
     * Stores the int kind as second and leaves payload null.
     */
    constructor(first: Any?, kind: Int) : this(first, kind, null)
}

interface PayloadReader
class PesStreamReader(@JvmField val reader: Any) : PayloadReader
class SectionStreamReader(@JvmField val reader: DataBundle) : PayloadReader
class CaptionSeiReader(@JvmField val formats: List<*>, @JvmField val kind: Int)
class H262StreamReader(@JvmField val captions: CaptionSeiReader)
class H263StreamReader(@JvmField val captions: CaptionSeiReader)
class H264StreamReader(@JvmField val captions: CaptionSeiReader, allowNonIdr: Boolean, detectAccessUnits: Boolean)
class H265StreamReader(@JvmField val captions: CaptionSeiReader)
class MpegAudioStreamReader(@JvmField val language: String?)
class AdtsStreamReader(exposeId3: Boolean, @JvmField val language: String?)
class LatmStreamReader(@JvmField val language: String?)
class DtsStreamReader(@JvmField val language: String?)
class Ac3FamilyReader(@JvmField val language: String?, @JvmField val variant: Int)
class MetadataStreamReader(@JvmField val descriptors: List<*>?, @JvmField val kind: Int) {
    /**
     * Passes null descriptors along with the kind.
     */
    constructor(kind: Int) : this(null, kind)
}

/** Hands an install referrer response code to the wrapper's callback. */
class ReferrerTask(private val wrapper: TypedWrapper, private val responseCode: Int) : Runnable {
    /**
     * The unchecked cast assumes the wrapped value is a one-argument function; if it is not a
     * function at all, the cast throws ClassCastException when run.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() = (wrapper.value as (Int) -> Unit)(responseCode)
}

class SdkError(@JvmField val code: Int, @JvmField val description: String, @JvmField val reason: SdkError? = null)

class EventLogLine(private val action: Int, private val kind: Int) : () -> String {
    override fun invoke() = "Send event $action"
}

class EventErrorLogLine(private val action: Int, private val error: SdkError, private val kind: Int) : () -> String {
    override fun invoke() = "Send event $action with error ${error.code}: ${error.description}"
}

object SdkLog {
    private const val TAG = "BidMachine"

    /**
     * line() is invoked before Log.d on every call, so the message is built even when debug output
     * is filtered out.
     */
    @JvmStatic fun debug(line: () -> String) { Log.d(TAG, line()) }
    /**
     * Logs error.toString() as the message and passes the throwable, so Log.e appends its stack
     * trace.
     */
    @JvmStatic fun error(error: Throwable) { Log.e(TAG, error.toString(), error) }
}

object TimeUtils {
    /**
     * Treats millis as milliseconds since the Unix epoch in UTC.
     */
    @JvmStatic fun toTimestamp(millis: Long): Instant = Instant.ofEpochMilli(millis)
}

enum class HttpMethod { Get, Post }
