/*
 * Drains bytes from a segmented buffer into an OutputStream and checks the timeout before each
 * chunk. Errors from the stream, checked ones included, are rethrown unchanged through
 * sneakyThrow.
 */
package ad.render;

import java.io.OutputStream;
import java.util.Objects;

public final class OutputStreamSink implements ByteSink {
    public final OutputStream out;
    public final IoTimeout timeout;

    public OutputStreamSink(OutputStream out, IoTimeout timeout) {
        Objects.requireNonNull(out);
        this.out = out;
        this.timeout = timeout;
    }

    @Override
    public void write(SegmentBuffer source, long byteCount) {
        try {
            // Checks byteCount against source.size before any byte is moved.
            RangeChecks.checkOffsetAndCount(source.size, 0, byteCount);
            while (byteCount > 0) {
                this.timeout.checkTimeout();
                BufferSegment head = source.head;
                Objects.requireNonNull(head);
                // Copies at most what the head segment holds. With byteCount 10 and a head at pos
                // 0, limit 6, six bytes go now and four come from the next segment.
                int toCopy = (int) Math.min(byteCount, head.limit - head.pos);
                this.out.write(head.data, head.pos, toCopy);
                head.pos += toCopy;
                byteCount -= toCopy;
                // Position, remaining count and buffer size move together, so the buffer stays
                // consistent if the next write throws.
                source.size -= toCopy;
                if (head.pos == head.limit) {
                    // The drained head is unlinked before it is recycled, so the buffer never
                    // points at a recycled segment.
                    source.head = head.pop();
                    SegmentRecycler.recycle(head);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void flush() {
        try {
            this.out.flush();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() {
        try {
            this.out.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public IoTimeout timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "sink(" + this.out + ")";
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
