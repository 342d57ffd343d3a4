package ad.render;

/**
 * One piece of a SegmentBuffer: bytes between pos and limit are readable.
 */
public final class BufferSegment {
    public final byte[] data;
    public int pos;
    public int limit;
    public BufferSegment next;

    public BufferSegment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
    }

    /** Unlinks this segment and gives the one that followed it, or null. */
    public BufferSegment pop() {
        BufferSegment result = next;
        next = null;
        return result;
    }
}
