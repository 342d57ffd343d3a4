// Stand-in for the Facebook SDK's login tooltip popup: keeps the target it was last handed.
package com.facebook.login.widget;

public class ToolTipPopup {
    public static Object lastTarget;

    public static void a(ToolTipPopup target) {
        lastTarget = target;
    }
}
