/*
 * An empty interface with no methods, usable only as a type.
 */
package ad.render;

public interface FactoryContext {
}
