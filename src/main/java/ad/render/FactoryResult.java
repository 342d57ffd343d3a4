/*
 * Declares no methods, so it only names a type.
 */
package ad.render;

public interface FactoryResult {
}
