/*
 * Holds the listener only weakly, so it can be collected while this notifier lives; check the
 * reference for null before using it.
 */
package ad.render;

import java.lang.ref.WeakReference;

public final class NetworkTypeNotifier {
    public final WeakReference listenerRef;
    public final NetworkTypeObserver networkTypeSource;

    public NetworkTypeNotifier(NetworkTypeListener listener, NetworkTypeObserver networkTypeSource) {
        this.listenerRef = new WeakReference(listener);
        this.networkTypeSource = networkTypeSource;
    }
}
