// Stand-in for the AppLovin Unity mediation utilities: keeps the target it was last handed.
package com.applovin.mediation.unity;

public class Utils {
    public static Object lastTarget;

    public static void a(Runnable target) {
        lastTarget = target;
    }
}
