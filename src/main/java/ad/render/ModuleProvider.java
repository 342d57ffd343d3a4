/*
 * An interface with no methods, serving only as a type.
 */
package ad.render;

public interface ModuleProvider {
}
