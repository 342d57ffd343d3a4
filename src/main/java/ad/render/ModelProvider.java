/*
 * A factory interface that creates a BaseModel for a given class.
 */
package ad.render;

public interface ModelProvider {
    BaseModel create(Class cls);
}
