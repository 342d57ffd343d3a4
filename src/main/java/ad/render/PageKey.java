/*
 * A marker interface with no members.
 */
package ad.render;

public interface PageKey {
}
