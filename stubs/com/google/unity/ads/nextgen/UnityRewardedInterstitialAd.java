// Stand-in for the Google Mobile Ads Unity plugin's ad wrapper: keeps the target it was last handed.
package com.google.unity.ads.nextgen;

public class UnityRewardedInterstitialAd {
    public static Object lastTarget;

    public static void a(UnityRewardedInterstitialAd target) {
        lastTarget = target;
    }
}
