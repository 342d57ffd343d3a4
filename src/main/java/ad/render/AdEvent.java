/*
 * Kinds of event a presenter can emit; only a click is defined.
 */
package ad.render;

public enum AdEvent {
    OnClick
}
