package ad.render;

/**
 * Receives bytes from a SegmentBuffer.
 */
public interface ByteSink {
    void write(SegmentBuffer source, long byteCount);

    void flush();

    void close();

    IoTimeout timeout();
}
