package ad.render;

import android.util.Log;

import kotlin.jvm.functions.Function0;

public final class Loggers {
    /**
     * Writes each message to android.util.Log, with the key as its tag, at the level asked for.
     */
    public static final Logger DEFAULT = new Logger() {
        @Override
        public void debug(Object key, Function0 message) {
            Log.d(String.valueOf(key), String.valueOf(message.invoke()));
        }

        @Override
        public void info(Object key, Function0 message) {
            Log.i(String.valueOf(key), String.valueOf(message.invoke()));
        }

        @Override
        public void error(Object key, Function0 message) {
            Log.e(String.valueOf(key), String.valueOf(message.invoke()));
        }
    };

    private Loggers() {
    }
}
