/*
 * A single-method interface for anything that can be told to invalidate.
 */
package ad.render;

public interface InvalidatableView {
    void invalidate();
}
