/*
 * Checks OutputStreamSink, which drains bytes from a linked list of BufferSegments into an
 * OutputStream and honours an IoTimeout. Drained segments return to SegmentRecycler's pool, and
 * the buffer's head and size follow what was consumed.
 */
package ad.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;

import org.junit.Test;

public class OutputStreamSinkTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final IoTimeout timeout = new IoTimeout();
    private final OutputStreamSink sink = new OutputStreamSink(out, timeout);
    private final BufferSegment first = new BufferSegment(new byte[] {9, 1, 2}, 1, 3);
    private final BufferSegment second = new BufferSegment(new byte[] {3, 4, 5}, 0, 3);
    private final SegmentBuffer buffer = new SegmentBuffer();

    {
        // The buffer holds 5 readable bytes: 1 and 2 from the first segment (pos 1 to limit 3) and
        // all three of the second.
        first.next = second;
        buffer.head = first;
        buffer.size = 5;
    }

    @Test
    public void writesAcrossSegmentsAndRecyclesDrainedOnes() {
        // Writing 4 bytes takes both bytes of the first segment and 2 of the second. The emptied
        // first segment goes to the pool, and the head moves to the second at pos 2. One byte is
        // left.
        sink.write(buffer, 4);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, out.toByteArray());
        assertSame(second, buffer.head);
        assertEquals(2, second.pos);
        assertEquals(1, buffer.size);
        assertSame(first, SegmentRecycler.pool.peek());
        sink.flush();
        sink.close();
        assertSame(timeout, sink.timeout());
        assertTrue(sink.toString().startsWith("sink("));
    }

    @Test
    public void rejectsOversizedCountAndPassedTimeout() {
        // Asking for 6 of the 5 bytes throws. The final check shows nothing reached the stream.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> sink.write(buffer, 6));
        // A deadline already in the past makes the write throw InterruptedIOException, again
        // before any byte is written.
        timeout.deadlineNanoTime = System.nanoTime() - 1;
        assertThrows(InterruptedIOException.class, () -> sink.write(buffer, 1));
        assertEquals(0, out.size());
    }
}
