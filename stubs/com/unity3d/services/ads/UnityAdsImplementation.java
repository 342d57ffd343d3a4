// Stand-in for the Unity Ads SDK's implementation: keeps the target it was last handed.
package com.unity3d.services.ads;

public class UnityAdsImplementation {
    public static Object lastTarget;

    public static void a(com.unity3d.ads.core.domain.InternalLoadListener target) {
        lastTarget = target;
    }
}
