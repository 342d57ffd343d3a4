// Stand-in for the YSO Network SDK's web view fragment: keeps the target it was last handed.
package com.ysocorp.ysonetwork.webview;

public class YNWebViewFragment {
    public static Object lastTarget;

    public static void b(YNWebViewFragment target) {
        lastTarget = target;
    }
}
