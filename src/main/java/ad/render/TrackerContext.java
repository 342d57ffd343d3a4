/*
 * Holds a single untyped scope object, fixed at construction.
 */
package ad.render;

public final class TrackerContext {
    public final Object scope;

    public TrackerContext(Object scope) {
        this.scope = scope;
    }
}
