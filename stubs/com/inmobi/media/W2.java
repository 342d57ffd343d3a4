// Stand-in for the InMobi SDK's class W2: keeps the target it was last handed.
package com.inmobi.media;

public class W2 {
    public static Object lastTarget;

    public static void a(W2 target) {
        lastTarget = target;
    }
}
