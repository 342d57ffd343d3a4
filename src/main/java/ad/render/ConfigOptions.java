/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package ad.render;

public interface ConfigOptions {
}
