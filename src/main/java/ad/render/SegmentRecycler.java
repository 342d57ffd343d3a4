/*
 * A static pool: recycle empties each segment by zeroing pos and limit, then pushes it while
 * holding the class lock, because ArrayDeque is unsynchronized.
 */
package ad.render;

import java.util.ArrayDeque;

/**
 * Keeps drained segments for reuse.
 */
public final class SegmentRecycler {
    public static final ArrayDeque<BufferSegment> pool = new ArrayDeque<>();

    public static synchronized void recycle(BufferSegment segment) {
        segment.pos = 0;
        segment.limit = 0;
        pool.push(segment);
    }

    private SegmentRecycler() {
    }
}
