package ad.render

import com.moloco.sdk.acm.eventprocessing.MediaResponse
import com.moloco.sdk.acm.eventprocessing.blockingCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** The scope that load lambdas run in. */
typealias in0 = CoroutineScope

/** The exception that a timed-out wait throws. */
typealias tv4 = kotlinx.coroutines.TimeoutCancellationException

/** A started, cancellable load whose result can be awaited. */
class ge2(@JvmField val deferred: Deferred<Any?>) {
    suspend fun i(): Any? = deferred.await()

    fun b(cause: kotlinx.coroutines.CancellationException?) = deferred.cancel(cause)
}

object mf3 {
    /** Starts [block] as an async load in the scope; a null context takes the scope's own. */
    @JvmStatic
    fun k(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Any?, mask: Int): ge2 =
        ge2(scope.async(context ?: EmptyCoroutineContext, block = block))

    /** Runs [block] on the context and gives its result. */
    @JvmStatic
    suspend fun h0(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): Any? = withContext(context, block)
}

object qx0 {
    @JvmField
    val c: CoroutineContext = Dispatchers.IO
}

object e21 {
    @JvmStatic
    suspend fun a(millis: Long) = delay(millis)
}

object jn0 {
    @JvmStatic
    fun e(scope: CoroutineScope) = scope.ensureActive()
}

object y76 {
    /** Awaits every load, giving the results in the loads' order. */
    @JvmStatic
    suspend fun o(loads: List<ge2>): List<Any?> = loads.map { it.deferred }.awaitAll()

    /** A response's text for the log. */
    @JvmStatic
    fun N(response: MediaResponse): String = "HTTP ${response.d().a}"
}

/** A runnable that runs at most once, marked in [a]; [b] runs it with a context. */
class bq4(private val block: (CoroutineContext) -> Unit) : Runnable {
    @JvmField
    val a = AtomicBoolean(false)

    fun b(context: CoroutineContext) {
        if (a.compareAndSet(false, true)) block(context)
    }

    override fun run() = b(EmptyCoroutineContext)
}

/** The queue of runnables waiting to run. */
class ln0 {
    @JvmField
    val queue = ConcurrentLinkedQueue<Runnable>()

    fun c(runnable: Runnable) = queue.remove(runnable)
}

/** Options of a request: its headers. */
class dm0(@JvmField val headers: Map<String, String>)

object pm {
    @JvmStatic
    fun e(response: MediaResponse): InputStream = response.body
}

object vh1 {
    @JvmStatic
    fun a(file: File): OutputStream = FileOutputStream(file)
}

object k10 {
    /**
     * Copies the body to the sink in chunks, ending at once when the coroutine is cancelled; closes both and
     * gives the byte count. A cancelled read's body is closed off the caller, as the read holds its lock.
     */
    @JvmStatic
    suspend fun a(body: InputStream, sink: OutputStream): Long = sink.use { output ->
        val buffer = ByteArray(8192)
        var total = 0L
        try {
            while (true) {
                val read = blockingCall(body::close) { body.read(buffer) }
                if (read < 0) break
                output.write(buffer, 0, read)
                total += read
            }
        } finally {
            if (currentCoroutineContext().isActive) body.close()
        }
        total
    }
}
