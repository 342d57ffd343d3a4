/*
 * An output channel that coroutines drive, and an in-memory pipe that implements it. Bytes written
 * to the pending buffer move into flushed on each flush. Cancelling records a cause, which every
 * later flush rethrows.
 */
package ad.render

import java.io.ByteArrayOutputStream
import kotlin.coroutines.cancellation.CancellationException

typealias SuspendBlock = suspend () -> Unit

class WriteBuffer : ByteArrayOutputStream()

interface OutputChannel {
    fun cancel(cause: Throwable?)

    fun closedCause(): Throwable?

    suspend fun flush()

    suspend fun flushAndClose()

    fun buffer(): WriteBuffer
}

/** A byte channel: what is written to its buffer reaches [flushed] on flush, until it is cancelled or closed. */
class PipeChannel : OutputChannel {
    private val pending = WriteBuffer()

    @JvmField
    val flushed = WriteBuffer()

    @Volatile
    private var cause: Throwable? = null

    @Volatile
    @JvmField
    var closed = false

    override fun cancel(cause: Throwable?) {
        // Only the first cause is kept: a cancel after closing leaves it unchanged, and a null
        // cause becomes a CancellationException.
        if (!closed) this.cause = cause ?: CancellationException("Channel was cancelled")
        closed = true
    }

    override fun closedCause(): Throwable? = cause

    override suspend fun flush() {
        cause?.let { throw it }
        // Locking pending makes the copy and the reset one step against other flushers.
        synchronized(pending) {
            pending.writeTo(flushed)
            pending.reset()
        }
    }

    override suspend fun flushAndClose() {
        flush()
        closed = true
    }

    override fun buffer(): WriteBuffer = pending
}
