// Stand-in for the Google Mobile Ads Unity plugin's ad wrapper: keeps the target it was last handed.
package com.google.unity.ads.nextgen;

public class UnityAppOpenAd {
    public static Object lastTarget;

    public static void a(UnityAppOpenAd target) {
        lastTarget = target;
    }
}
