/*
 * Declares no methods; it exists only as a type.
 */
package ad.render;

public interface ProtoStringList {
}
