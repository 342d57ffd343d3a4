/*
 * Wraps Loggers.DEFAULT so every call carries a key, replacing a null key with the one given at
 * construction; messages pass through unchanged.
 */
package ad.render;

import kotlin.jvm.functions.Function0;

/**
 * Logs through the default logger, using the default key when no key is given.
 */
public final class DefaultKeyedLogger implements Logger {

    public final String defaultKey;
    public final Logger delegate;

    public DefaultKeyedLogger(final String defaultKey) {
        this.delegate = Loggers.DEFAULT;
        this.defaultKey = defaultKey;
    }

    @Override
    public final void debug(final Object key, final Function0 message) {
        // For example, debug(null, msg) on a logger built with "net" logs under "net", while
        // debug("ui", msg) logs under "ui".
        delegate.debug(key == null ? defaultKey : key, message);
    }

    @Override
    public final void info(final Object key, final Function0 message) {
        delegate.info(key == null ? defaultKey : key, message);
    }

    @Override
    public final void error(final Object key, final Function0 message) {
        delegate.error(key == null ? defaultKey : key, message);
    }

}
