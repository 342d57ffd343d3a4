// Stand-in for the IronSource SDK's class B: keeps the last call.
package com.ironsource;

import java.util.Map;

public class B {
    public static Object[] lastCall;

    public static void c(B target, Map params) {
        lastCall = new Object[] {"c", target, params};
    }

    public static void d(B target, Map params) {
        lastCall = new Object[] {"d", target, params};
    }
}
