// Stand-in for the Unity Ads SDK's SDK properties: keeps the target it was last handed.
package com.unity3d.services.core.properties;

public class SdkProperties {
    public static Object lastTarget;

    public static void e(com.unity3d.ads.InitializationListener target) {
        lastTarget = target;
    }
}
