// Stand-in for the Unity Ads SDK's services registry.
package com.unity3d.services.core.di;

public class ServicesRegistry {
}
