/*
 * An immutable pair of a target object and an integer kind.
 */
package ad.render;

public final class SharedCallback {
    public final Object target;
    public final int kind;

    public SharedCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
