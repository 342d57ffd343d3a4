/*
 * A Function0 adapter that, when invoked, calls one of two static methods on the display it was
 * built with, picked by mode, and returns that method's result.
 */
package ad.render;

import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;

import kotlin.jvm.functions.Function0;

public final class FullScreenDisplayCallback implements Function0 {

    public final int mode;
    public final FullScreenWebViewDisplay display;

    public FullScreenDisplayCallback(FullScreenWebViewDisplay display, int mode) {
        this.mode = mode;
        this.display = display;
    }

    @Override
    public final Object invoke() {
        // Mode 0 picks the first call; any other value, not only 1, picks the second.
        switch (this.mode) {
            case 0:
                return FullScreenWebViewDisplay.f(this.display);
            default:
                return FullScreenWebViewDisplay.e(this.display);
        }
    }
}
