/*
 * Single-method contract that produces a FactoryResult from a key and a context.
 */
package ad.render;

public interface ValueFactory {
    FactoryResult create(Object key, FactoryContext context);
}
