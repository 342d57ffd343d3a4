/*
 * Marker interface for cached pages; it declares no methods.
 */
package ad.render;

public interface CachedPage {
}
