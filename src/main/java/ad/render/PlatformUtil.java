package ad.render;

import android.os.Build;

public final class PlatformUtil {
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private PlatformUtil() {
    }
}
