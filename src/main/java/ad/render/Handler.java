/*
 * A memberless interface, so implementing it adds a type and no behaviour.
 */
package ad.render;

public interface Handler {
}
