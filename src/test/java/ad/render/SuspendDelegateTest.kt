/*
 * Checks SuspendDelegate, which passes buffered writes, flushes and cancellation to an inner
 * PipeChannel. Its block runs only after flushAndClose has closed an inner channel that was not
 * cancelled.
 */
package ad.render

import kotlinx.coroutines.test.runTest
import org.junit.Assert.*
import org.junit.Test

class SuspendDelegateTest {
    @Test
    fun passesToInnerAndRunsBlockAfterClose() = runTest {
        val inner = PipeChannel()
        var ran = false
        // The block only sets a flag, so ran shows whether closing reached it.
        val delegate = SuspendDelegate(inner) { ran = true }
        delegate.buffer().write(7)
        delegate.flush()
        assertArrayEquals(byteArrayOf(7), inner.flushed.toByteArray())
        delegate.flushAndClose()
        assertTrue(inner.closed && ran)
    }

    @Test
    fun cancelledInnerSkipsTheBlock() = runTest {
        val inner = PipeChannel()
        var ran = false
        val delegate = SuspendDelegate(inner) { ran = true }
        val cause = IllegalStateException()
        // After cancel, the delegate reports the same cause, and flushAndClose rethrows that exact
        // exception without running the block.
        delegate.cancel(cause)
        assertSame(cause, delegate.closedCause())
        assertSame(cause, runCatching { delegate.flushAndClose() }.exceptionOrNull())
        assertFalse(ran)
    }
}
