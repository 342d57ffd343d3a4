/*
 * Immutable pair of an adapter and a listener, both held untyped.
 */
package ad.render;

public final class AdLoadCallback {
    public final Object adapter;
    public final Object listener;

    public AdLoadCallback(Object adapter, Object listener) {
        this.adapter = adapter;
        this.listener = listener;
    }
}
