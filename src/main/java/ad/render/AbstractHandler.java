/*
 * Empty abstract base for Handler implementations that adds no members of its own.
 */
package ad.render;

public abstract class AbstractHandler implements Handler {
}
