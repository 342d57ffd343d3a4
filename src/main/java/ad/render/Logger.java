/*
 * Static helpers forward to Loggers.DEFAULT: debug uses the caller's tag, while log writes at info
 * level under the fixed "AdRender" tag.
 */
package ad.render;

import kotlin.jvm.functions.Function0;

/**
 * Logs lazily built messages under a key.
 */
public interface Logger {
    void debug(Object key, Function0 message);

    void info(Object key, Function0 message);

    void error(Object key, Function0 message);

    static void debug(String tag, Function0 message) {
        Loggers.DEFAULT.debug((Object) tag, message);
    }

    static void log(Function0 message) {
        Loggers.DEFAULT.info("AdRender", message);
    }
}
