// Stand-in for the app identity provider library (com.azur.application.identity.provider): keeps the last call.
package com.azur.application.identity.provider;

import com.google.android.gms.appset.AppSetIdInfo;

public class AppIdProvider {
    public static Object[] lastCall;

    public static void a(AppIdProviderCallback callback, AppSetIdInfo info) {
        lastCall = new Object[] {"a", callback, info};
    }

    public static void b(AppIdProviderCallback callback, Exception e) {
        lastCall = new Object[] {"b", callback, e};
    }
}
