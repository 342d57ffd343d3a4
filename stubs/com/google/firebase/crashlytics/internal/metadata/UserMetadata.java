// Stand-in for Firebase Crashlytics' user metadata: keeps the target it was last handed.
package com.google.firebase.crashlytics.internal.metadata;

public class UserMetadata {
    public static Object lastTarget;

    public static void a(UserMetadata target) {
        lastTarget = target;
    }
}
