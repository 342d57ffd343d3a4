package ad.render;

import java.io.InterruptedIOException;

/**
 * A deadline for I/O, as a System.nanoTime() value; none by default.
 */
public class IoTimeout {
    public long deadlineNanoTime = Long.MAX_VALUE;

    public void checkTimeout() throws InterruptedIOException {
        if (System.nanoTime() - deadlineNanoTime >= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
