package ad.render

import com.moloco.sdk.acm.eventprocessing.MediaResponse
import com.moloco.sdk.acm.eventprocessing.blockingCall
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object y76 {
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
