/*
 * A final class with no members, so its instances carry no state.
 */
package ad.render;

public final class RenderCallback {
}
