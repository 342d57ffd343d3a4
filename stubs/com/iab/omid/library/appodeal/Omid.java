// Stand-in for the OMID SDK's entry point: keeps whether and with what it was activated.
package com.iab.omid.library.appodeal;

import android.content.Context;

public class Omid {
    public static Context activatedWith;
    public static long lastActivity;

    public static boolean isActive() {
        return activatedWith != null;
    }

    public static void activate(Context context) {
        activatedWith = context;
    }

    public static void updateLastActivity() {
        lastActivity = System.currentTimeMillis();
    }
}
