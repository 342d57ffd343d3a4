// Stand-in for the vendor libraries that the media coroutines call: coroutine scopes, jobs, locks and dispatchers
// (on kotlinx.coroutines), HTTP requests and replies (on java.net), lifecycle, the compose runner and snapshot
// registry, the image pipeline, pointer input and the corner layout. The recomposer, snapshots and image pipeline
// are plain stand-ins.
@file:Suppress("UNCHECKED_CAST")

package vendor

import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.time.Duration

/** Runs a suspend block for a caller that hands its continuation in: the result, or COROUTINE_SUSPENDED. */
internal fun call(continuation: Continuation<*>, block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

internal suspend fun runBlock(block: Any?, receiver: Any?): Any? = (block as suspend (Any?) -> Any?).invoke(receiver)

typealias SuspendBlock = Function2<Any?, Any?, Any?>
typealias LockHandle = SuspendLock
typealias RequestCustomizer = (RequestBuilder) -> Unit

object Failures {
    @JvmStatic fun unexpectedBranch(): Nothing = throw IllegalStateException("Unexpected branch")
}

object Coroutines {
    @JvmStatic fun switchContext(context: CoroutineContext, block: Any?, continuation: Continuation<*>) =
        call(continuation) { withContext(context) { runBlock(block, this) } }

    @JvmStatic fun startAsync(scope: CoroutineScope?, context: CoroutineContext, block: Any?, mask: Int): Deferred<Any?> =
        scope!!.async(context) { runBlock(block, this) }
}

object Scopes {
    /** Runs the block in a child scope, which waits for all it starts. */
    @JvmStatic fun scoped(block: Any?, continuation: Continuation<*>) = call(continuation) { coroutineScope { runBlock(block, this) } }
}

object SharedUtils {
    @JvmStatic fun awaitAllDeferred(tasks: List<Deferred<Any?>>, continuation: Continuation<*>) = call(continuation) { tasks.awaitAll() }
}

object ContextElements {
    class Shared(private val name: String) {
        fun element(): CoroutineContext = CoroutineName(name)
    }

    @JvmField val shared = Shared("shared")
}

object EnumInts {
    @JvmStatic fun values(count: Int): List<Int> = (0 until count).toList()
    @JvmStatic fun ordinal(value: Any?) = value as Int
}

/** A lock that suspends while held, on kotlinx Mutex. */
class SuspendLock {
    @JvmField val mutex = Mutex()

    fun acquire(continuation: Continuation<*>) = call(continuation) { mutex.lock(null) }
    fun release(owner: Any?) = mutex.unlock(owner)
}

/** Opens once; awaiting it suspends until then. */
class ReadyGate {
    @JvmField val ready = CompletableDeferred<Unit>()

    fun await(continuation: Continuation<*>) = call(continuation) { ready.await() }
}

class DownloadedContent(@JvmField val file: File)

class MraidDownloadRequest(@JvmField val url: String)

/** Downloads a URL to a file within a timeout, giving the Result of the download. */
class FileDownloader {
    fun download(url: String?, file: File?, timeout: Duration, continuation: Continuation<*>) = call(continuation) {
        runCatching {
            withTimeout(timeout) {
                runInterruptible(Dispatchers.IO) {
                    (URL(url).openConnection() as HttpURLConnection).inputStream.use { input -> file!!.outputStream().use { input.copyTo(it) } }
                }
            }
            DownloadedContent(file!!)
        }
    }
}

enum class LifecycleStage { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

class LifecycleSource(@JvmField var stage: LifecycleStage) {
    fun currentStage() = stage
}

class StatusCode(@JvmField val value: Int) {
    override fun toString() = value.toString()

    companion object {
        @JvmField val SUCCESS_START = StatusCode(200)
        @JvmField val SUCCESS_END = StatusCode(300)
    }
}

class HttpReply(private val status: StatusCode) {
    fun status() = status
}

class BodyTypeInfo(@JvmField val type: KClass<*>, @JvmField val kotlinType: KType?)

object EmptyBody { @JvmField val INSTANCE = ByteArray(0) }

interface RequestContent { fun bytes(): ByteArray }

object RequestMethods { const val PRIMARY = "POST" }

class UrlBuilder { @JvmField var value: String? = null }

object UrlUtils {
    @JvmStatic fun applyUrl(builder: UrlBuilder, url: String) { builder.value = url }
}

class HeadersBuilder {
    @JvmField val values = ArrayList<Pair<String, String>>()

    fun append(name: String, value: String) { values.add(name to value) }
}

/** An HTTP request being built: method, URL, headers, body and its type, timeout. */
class RequestBuilder {
    @JvmField val url = UrlBuilder()
    @JvmField val headers = HeadersBuilder()
    @JvmField var method = "GET"
    @JvmField var body: Any? = null
    @JvmField var bodyType: BodyTypeInfo? = null
    @JvmField var timeoutMillis = 0L

    fun setMethod(method: String) { this.method = method }
    fun setBodyType(type: BodyTypeInfo?) { bodyType = type }
}

/** Sends requests over java.net. */
class WebClient {
    fun send(request: RequestBuilder): HttpReply {
        val connection = URL(request.url.value).openConnection() as HttpURLConnection
        connection.requestMethod = request.method
        connection.connectTimeout = request.timeoutMillis.toInt()
        connection.readTimeout = request.timeoutMillis.toInt()
        request.headers.values.forEach { (name, value) -> connection.addRequestProperty(name, value) }
        val body = request.body
        connection.doOutput = true
        connection.outputStream.use { it.write(if (body is RequestContent) body.bytes() else body as ByteArray) }
        return HttpReply(StatusCode(connection.responseCode))
    }
}

class PreparedRequest(private val request: RequestBuilder, private val client: WebClient?) {
    fun execute(continuation: Continuation<*>) = call(continuation) { runInterruptible(Dispatchers.IO) { client!!.send(request) } }
}

class TargetSize(@JvmField val width: Int, @JvmField val height: Int)

class ImageRequest(@JvmField val data: Any?)

interface RequestListener

/** The image pipeline stand-in: its interceptors, each handed the chain. */
class ImagePipeline(@JvmField val interceptors: List<(InterceptorChain) -> Any?>)

class InterceptorChain(
    @JvmField val pipeline: ImagePipeline, @JvmField val data: Any?, @JvmField val index: Int, @JvmField val owner: Any?,
    @JvmField val size: TargetSize?, @JvmField val listener: RequestListener?, @JvmField val isBitmap: Boolean
) {
    /** The interceptor at this index's result, or the data when none is left. */
    fun proceed(pipeline: ImagePipeline, continuation: Continuation<*>): Any? =
        if (index < pipeline.interceptors.size) pipeline.interceptors[index](this) else data
}

class DisplayTarget

class ViewRequest(@JvmField val enabled: Boolean)

/** Loads views by request and shows them, keeping what it last showed. */
class ViewLoader(private val load: (ViewRequest?) -> View?) {
    @JvmField var shown: List<Any?>? = null

    fun showView(view: View, target: DisplayTarget?, enabled: Boolean, primary: Runnable?, secondary: Runnable?, continuation: Continuation<*>): Any? {
        shown = listOf(view, target, enabled, primary, secondary)
        return Unit
    }

    companion object {
        @JvmStatic fun loadView(loader: ViewLoader?, request: ViewRequest?, continuation: Continuation<*>): Any? = loader!!.load(request)
    }
}

fun interface GestureHandler {
    suspend fun handle(pointer: PointerScope, state: Any?, listener: GestureListener?)
}

interface GestureListener

/** Pointer input: hands its events to a gesture block. */
class PointerScope {
    fun handleInput(block: Any?, continuation: Continuation<*>) = call(continuation) { runBlock(block, this) }
}

class GestureBlock(
    private val handler: GestureHandler?, private val scope: CoroutineScope?, private val state: Any?,
    private val listener: GestureListener?, completion: Continuation<*>?, private val kind: Int
) : suspend (Any?) -> Unit {
    override suspend fun invoke(pointer: Any?) { handler?.handle(pointer as PointerScope, state, listener) }
}

/** Resolves a layout value against the bounds' width and height. */
fun interface CornerResolver {
    fun resolve(width: Int, height: Int, value: Int): Int
}

class CornerLayout(@JvmField val resolver: CornerResolver, @JvmField val inset: Int, @JvmField val size: Int)

class ScannerSettings(@JvmField val layout: Any?)

/** Scans regions of a mask bitmap. */
class CornerScanner(@JvmField val settings: ScannerSettings, @JvmField val scan: (Bitmap?, android.graphics.Rect) -> Any?)

class FrameClock

fun interface RecomposerTask {
    suspend fun run(clock: FrameClock?)
}

/** Runs the recomposer's task with its frame clock. */
class RecomposerBlock(private val task: RecomposerTask?, private val clock: FrameClock?, completion: Continuation<*>?, private val kind: Int) :
    suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) { task?.run(clock) }
}

interface ComposeUnit { fun refresh() }

enum class RunnerState { ShutDown, ShuttingDown, Inactive, Idle, PendingWork }

object Markers { @JvmField val END = Any() }

class LinkNode(@JvmField val previous: Any?, @JvmField val next: Any?)

class KeyMap(private val map: Map<Any?, LinkNode>) {
    fun containsKey(key: Any?) = map.containsKey(key)
    fun get(key: Any?) = map[key]
    fun withEntry(key: Any?, node: LinkNode) = KeyMap(map + (key to node))
    fun without(key: Any?) = KeyMap(map - key)
    val size get() = map.size
}

/** An insertion-ordered set kept as linked entries, replaced whole on each change. */
class LinkedKeySet(@JvmField val firstKey: Any?, @JvmField val lastKey: Any?, @JvmField val entries: KeyMap) {
    fun isEmpty() = entries.size == 0

    companion object {
        @JvmField val EMPTY = LinkedKeySet(Markers.END, Markers.END, KeyMap(emptyMap()))
    }
}

/** A compose runner stand-in: its state, job, close cause and compositions. */
class ComposeRunner(@JvmField val info: Any?) {
    @JvmField val stateLock = Any()
    @JvmField var closeCause: Throwable? = null
    @JvmField val stateFlow = MutableStateFlow(RunnerState.Inactive)
    @JvmField var runnerJob: Job? = null
    @JvmField val knownCompositions = ArrayList<ComposeUnit>()

    fun deriveState() {
        if (stateFlow.value > RunnerState.ShuttingDown) stateFlow.value = if (runnerJob == null) RunnerState.Inactive else RunnerState.Idle
    }

    companion object {
        @JvmField val runningRunners = MutableStateFlow<Any?>(LinkedKeySet.EMPTY)
    }
}

object ComposeHelpers {
    /** Takes the info out of the running set, joining its neighbours' links. */
    @JvmStatic fun removeRunning(info: Any?) {
        while (true) {
            val current = ComposeRunner.runningRunners.value as LinkedKeySet
            val node = current.entries.get(info) ?: return
            var entries = current.entries.without(info)
            entries.get(node.previous)?.let { entries = entries.withEntry(node.previous, LinkNode(it.previous, node.next)) }
            entries.get(node.next)?.let { entries = entries.withEntry(node.next, LinkNode(node.previous, it.next)) }
            val updated = if (entries.size == 0) LinkedKeySet.EMPTY else LinkedKeySet(
                if (current.firstKey == info) node.next else current.firstKey, if (current.lastKey == info) node.previous else current.lastKey, entries)
            if (ComposeRunner.runningRunners.compareAndSet(current, updated)) return
        }
    }
}

/** Kind 5: the runner's snapshot apply observer. */
class RecomposerCallback(@JvmField val runner: ComposeRunner, private val kind: Int)

class ObserverHandle(private val observer: Any?, private val kind: Int) {
    fun dispose() {
        synchronized(GlobalSnapshots.lock) { GlobalSnapshots.applyObservers.remove(observer) }
    }
}

/** The global snapshot registry stand-in: its apply observers. */
object GlobalSnapshots {
    @JvmField val lock = Any()
    @JvmField val defaultState = Any()
    @JvmField val applyObservers = ArrayList<Any?>()
    @JvmStatic fun prepare(state: Any?) {}
}
