// Stand-in for Firebase's executors registrar (com.google.firebase.concurrent): keeps the last call.
package com.google.firebase.concurrent;

public class ExecutorsRegistrar {
    public static String lastCall;

    public static Object b() {
        lastCall = "b";
        return null;
    }

    public static Object c() {
        lastCall = "c";
        return null;
    }

    public static Object f() {
        lastCall = "f";
        return null;
    }

    public static Object h() {
        lastCall = "h";
        return null;
    }
}
