// Stand-in for the Facebook SDK's suggested-events view observer: keeps the target it was last handed.
package com.facebook.appevents.suggestedevents;

public class ViewObserver {
    public static Object lastTarget;

    public static void a(ViewObserver target) {
        lastTarget = target;
    }
}
