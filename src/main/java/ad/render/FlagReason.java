/*
 * Declares no members; implementors take on this type and nothing else.
 */
package ad.render;

public interface FlagReason {
}
