// Stand-in for the Unity Ads SDK's full screen web view display: keeps the last call.
package com.unity3d.ads.adplayer;

public class FullScreenWebViewDisplay {
    public static Object[] lastCall;

    public static Object e(FullScreenWebViewDisplay display) {
        lastCall = new Object[] {"e", display};
        return null;
    }

    public static Object f(FullScreenWebViewDisplay display) {
        lastCall = new Object[] {"f", display};
        return null;
    }
}
