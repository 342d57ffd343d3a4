// Stand-in for the Unity Ads SDK's service provider: keeps the last call.
package com.unity3d.services.core.di;

/**
 * Each method only stores its own name and the registry in lastCall, overwriting the previous
 * call, and returns null, so no call here ever yields a service.
 */
public class ServiceProvider {
    public static Object[] lastCall;

    private static Object call(String name, ServicesRegistry registry) {
        lastCall = new Object[] {name, registry};
        return null;
    }

    public static Object X1(ServicesRegistry registry) {
        return call("X1", registry);
    }

    public static Object z(ServicesRegistry registry) {
        return call("z", registry);
    }

    public static Object A2(ServicesRegistry registry) {
        return call("A2", registry);
    }

    public static Object A1(ServicesRegistry registry) {
        return call("A1", registry);
    }

    public static Object x1(ServicesRegistry registry) {
        return call("x1", registry);
    }

    public static Object g(ServicesRegistry registry) {
        return call("g", registry);
    }

    public static Object A(ServicesRegistry registry) {
        return call("A", registry);
    }

    public static Object H2(ServicesRegistry registry) {
        return call("H2", registry);
    }

    public static Object o(ServicesRegistry registry) {
        return call("o", registry);
    }

    public static Object A0(ServicesRegistry registry) {
        return call("A0", registry);
    }

    public static Object i2(ServicesRegistry registry) {
        return call("i2", registry);
    }

    public static Object V2(ServicesRegistry registry) {
        return call("V2", registry);
    }

    public static Object R(ServicesRegistry registry) {
        return call("R", registry);
    }

    public static Object q2(ServicesRegistry registry) {
        return call("q2", registry);
    }

    public static Object h1(ServicesRegistry registry) {
        return call("h1", registry);
    }

    public static Object l(ServicesRegistry registry) {
        return call("l", registry);
    }

    public static Object J(ServicesRegistry registry) {
        return call("J", registry);
    }

    public static Object J0(ServicesRegistry registry) {
        return call("J0", registry);
    }

    public static Object B(ServicesRegistry registry) {
        return call("B", registry);
    }

    public static Object U0(ServicesRegistry registry) {
        return call("U0", registry);
    }

    public static Object i(ServicesRegistry registry) {
        return call("i", registry);
    }

    public static Object B1(ServicesRegistry registry) {
        return call("B1", registry);
    }

    public static Object M2(ServicesRegistry registry) {
        return call("M2", registry);
    }

    public static Object S1(ServicesRegistry registry) {
        return call("S1", registry);
    }

    public static Object Z2(ServicesRegistry registry) {
        return call("Z2", registry);
    }

    public static Object b2(ServicesRegistry registry) {
        return call("b2", registry);
    }

    public static Object k0(ServicesRegistry registry) {
        return call("k0", registry);
    }

    public static Object s0(ServicesRegistry registry) {
        return call("s0", registry);
    }

    public static Object Q(ServicesRegistry registry) {
        return call("Q", registry);
    }

    public static Object X(ServicesRegistry registry) {
        return call("X", registry);
    }
}
