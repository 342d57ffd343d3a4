/*
 * An empty interface that declares no methods, so implementing it adds only a type.
 */
package ad.render;

public interface Waiter {
}
