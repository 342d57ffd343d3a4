package ad.render

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A runnable that runs at most once, marked in [ran]; [run] with a context hands it that context. */
class OnceRunnable(private val block: (CoroutineContext) -> Unit) : Runnable {
    @JvmField
    val ran = AtomicBoolean(false)

    fun run(context: CoroutineContext) {
        if (ran.compareAndSet(false, true)) block(context)
    }

    override fun run() = run(EmptyCoroutineContext)
}

/** The queue of runnables waiting to run. */
class RunnableQueue {
    @JvmField
    val queue = ConcurrentLinkedQueue<Runnable>()

    fun remove(runnable: Runnable) = queue.remove(runnable)
}

/** Options of a request: its headers. */
class RequestOptions(@JvmField val headers: Map<String, String>)
