// Stand-in for the Unity Ads SDK's internal load listener.
package com.unity3d.ads.core.domain;

public interface InternalLoadListener {
}
