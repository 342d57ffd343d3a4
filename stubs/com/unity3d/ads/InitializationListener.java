// Stand-in for the Unity Ads SDK's initialization listener.
package com.unity3d.ads;

public interface InitializationListener {
}
