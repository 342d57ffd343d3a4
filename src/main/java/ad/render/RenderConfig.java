/*
 * A non-final class with no members, open for subclassing.
 */
package ad.render;

public class RenderConfig {
}
