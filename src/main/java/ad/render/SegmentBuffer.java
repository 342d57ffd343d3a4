package ad.render;

/**
 * Bytes held in a chain of segments, read from the head.
 */
public final class SegmentBuffer {
    public BufferSegment head;
    public long size;
}
