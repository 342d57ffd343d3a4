// Stand-in for the Mintegral SDK's style component: keeps the target it was last handed.
package com.mbridge.msdk.config.component.style;

public class StyleCpt {
    public static Object lastTarget;

    public static void g(StyleCpt target) {
        lastTarget = target;
    }
}
