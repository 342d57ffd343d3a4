/*
 * An enum of two lifecycle events, pause and stop.
 */
package ad.render;

public enum LifecycleEvent {
    ON_PAUSE, ON_STOP
}
