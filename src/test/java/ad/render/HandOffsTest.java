/*
 * Checks small classes that each hand one call to a receiver, choosing which receiver method by a
 * mode, kind or index fixed at construction. Each receiver records its last call in a static
 * lastCall: a short tag naming the method reached, followed by the arguments. The tests compare
 * that record after each call. lastCall is shared static state, so each assertion must read it
 * straight after the call it checks.
 */
package ad.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.azur.application.identity.provider.AppIdProvider;
import com.azur.application.identity.provider.AppIdProviderCallback;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.ironsource.B;
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;
import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class HandOffsTest {
    @Test
    public void appSetIdOutcomesReachTheProvider() {
        AppIdProviderCallback callback = new AppIdProviderCallback() { };
        AppSetIdListener listener = new AppSetIdListener(callback);
        AppSetIdInfo info = new AppSetIdInfo("id", 1);
        listener.onSuccess(info);
        // On success the listener passes the callback and the info through. On failure the
        // exception takes the info's place, under a different tag.
        assertArrayEquals(new Object[] {"a", callback, info}, AppIdProvider.lastCall);
        Exception e = new Exception();
        listener.onFailure(e);
        assertArrayEquals(new Object[] {"b", callback, e}, AppIdProvider.lastCall);
    }

    @Test
    public void deferredCallPicksByMode() {
        B target = new B();
        Map<String, String> params = Map.of("k", "v");
        // Mode 0 reaches one target method and mode 7 another, each receiving the same target and
        // params.
        new DeferredCall(target, params, 0).run();
        assertArrayEquals(new Object[] {"d", target, params}, B.lastCall);
        new DeferredCall(target, params, 7).run();
        assertArrayEquals(new Object[] {"c", target, params}, B.lastCall);
    }

    @Test
    public void executorsProviderPicksByKind() {
        // Kind 0 returns the shared empty set without calling the registrar. Kinds 1 to 4 each
        // reach a different registrar method, matched by expected[kind - 1].
        assertSame(Collections.EMPTY_SET, new ExecutorsProvider(0).get());
        String[] expected = {"f", "c", "h", "b"};
        for (int kind = 1; kind <= 4; kind++) {
            new ExecutorsProvider(kind).get();
            assertEquals(expected[kind - 1], ExecutorsRegistrar.lastCall);
        }
    }

    @Test
    public void fullScreenDisplayPicksByMode() {
        FullScreenWebViewDisplay display = new FullScreenWebViewDisplay();
        new FullScreenDisplayCallback(display, 0).invoke();
        assertArrayEquals(new Object[] {"f", display}, FullScreenWebViewDisplay.lastCall);
        new FullScreenDisplayCallback(display, 1).invoke();
        assertArrayEquals(new Object[] {"e", display}, FullScreenWebViewDisplay.lastCall);
    }

    @Test
    public void serviceFactoryReachesOneProviderPerIndex() {
        // The string is split on single spaces into 30 tags, one per index from 0 to 29, so
        // names.length sets how many indexes are tried.
        String[] names = ("X1 z A2 A1 x1 g A H2 o A0 i2 V2 R q2 h1 l J J0 B U0 i B1 M2 S1 Z2 b2 k0 s0 Q X").split(" ");
        ServicesRegistry registry = new ServicesRegistry();
        for (int index = 0; index < names.length; index++) {
            new ServiceFactory(registry, index).invoke();
            // Each index must reach its own provider method with the same registry.
            assertArrayEquals(new Object[] {names[index], registry}, ServiceProvider.lastCall);
        }
    }
}
