/*
 * Supplies a service on demand: invoke calls one static ServiceProvider method, chosen by the
 * stored factoryIndex, passes it the stored registry and returns its result unchanged. Both values
 * are fixed at construction, so an instance always routes to the same method, and nothing is
 * cached here, so each invoke call delegates again.
 */
package ad.render;

import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import kotlin.jvm.functions.Function0;

/**
 * Creates one of the registry's services, selected by the factory index.
 */
public final class ServiceFactory implements Function0 {
    /**
     * Branch selector for invoke. Indices 0 through 28 each pick their own method, and every other
     * value, negative or above 28, falls to the default branch.
     */
    public final int factoryIndex;
    /**
     * Passed as the only argument to whichever ServiceProvider method invoke selects. It is not
     * checked for null here.
     */
    public final ServicesRegistry registry;

    /**
     * Takes the registry first and the index second, the reverse of the field order. Swapping the
     * arguments would not compile, because the types differ.
     */
    public ServiceFactory(ServicesRegistry registry, int factoryIndex) {
        this.factoryIndex = factoryIndex;
        this.registry = registry;
    }

    @Override
    public final Object invoke() {
        // For example, factoryIndex 5 calls ServiceProvider.g(registry) and returns that object,
        // while factoryIndex 29 or -1 matches no case and reaches the default.
        switch (this.factoryIndex) {
            case 0:
                return ServiceProvider.X1(this.registry);
            case 1:
                return ServiceProvider.z(this.registry);
            case 2:
                return ServiceProvider.A2(this.registry);
            case 3:
                return ServiceProvider.A1(this.registry);
            case 4:
                return ServiceProvider.x1(this.registry);
            case 5:
                return ServiceProvider.g(this.registry);
            case 6:
                return ServiceProvider.A(this.registry);
            case 7:
                return ServiceProvider.H2(this.registry);
            case 8:
                return ServiceProvider.o(this.registry);
            case 9:
                return ServiceProvider.A0(this.registry);
            case 10:
                return ServiceProvider.i2(this.registry);
            case 11:
                return ServiceProvider.V2(this.registry);
            case 12:
                return ServiceProvider.R(this.registry);
            case 13:
                return ServiceProvider.q2(this.registry);
            case 14:
                return ServiceProvider.h1(this.registry);
            case 15:
                return ServiceProvider.l(this.registry);
            case 16:
                return ServiceProvider.J(this.registry);
            case 17:
                return ServiceProvider.J0(this.registry);
            case 18:
                return ServiceProvider.B(this.registry);
            case 19:
                return ServiceProvider.U0(this.registry);
            case 20:
                return ServiceProvider.i(this.registry);
            case 21:
                return ServiceProvider.B1(this.registry);
            case 22:
                return ServiceProvider.M2(this.registry);
            case 23:
                return ServiceProvider.S1(this.registry);
            case 24:
                return ServiceProvider.Z2(this.registry);
            case 25:
                return ServiceProvider.b2(this.registry);
            case 26:
                return ServiceProvider.k0(this.registry);
            case 27:
                return ServiceProvider.s0(this.registry);
            case 28:
                return ServiceProvider.Q(this.registry);
            // The catch-all means no index makes the switch itself fail: any int yields a call.
            default:
                return ServiceProvider.X(this.registry);
        }
    }
}
