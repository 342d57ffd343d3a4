// Stand-in for the YSO Network SDK's web view client: keeps the target it was last handed.
package com.ysocorp.ysonetwork.webview;

public class YNWebViewClient {
    public static Object lastTarget;

    public static void b(YNWebViewClient target) {
        lastTarget = target;
    }
}
