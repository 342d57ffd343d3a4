/*
 * Upper-cases with Locale.US so results don't vary with the device locale, and passes null
 * through.
 */
package ad.render;

import java.util.Locale;

public final class TextUtil {
    public static String toUpperInvariant(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }

    private TextUtil() {
    }
}
