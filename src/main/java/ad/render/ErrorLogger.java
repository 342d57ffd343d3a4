/*
 * Logs a throwable's message and stack trace at error level under a fixed tag.
 */
package ad.render;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable error) {
        Log.e("ErrorLogger", String.valueOf(error.getMessage()), error);
    }

    private ErrorLogger() {
    }
}
