package ad.render;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DefaultKeyedLoggerTest {
    @Test
    public void nullKeyUsesDefaultAndLevelsReachTheLog() {
        // Checks that DefaultKeyedLogger logs under "dflt" when given a null tag and under the
        // given tag otherwise, at the matching Android log level, with the text from the supplier.
        DefaultKeyedLogger logger = new DefaultKeyedLogger("dflt");
        logger.debug(null, () -> "d");
        logger.info("given", () -> "i");
        logger.error(null, () -> "e");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("dflt");
        // Debug and error messages both used the default tag, in call order; the info message is
        // counted only under "given".
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("given").get(0).type);
        assertEquals("i", ShadowLog.getLogsForTag("given").get(0).msg);
    }
}
