/*
 * A one-constant enum naming the window-focus condition.
 */
package ad.render;

public enum LifecycleCondition {
    HAS_WINDOW_FOCUS
}
