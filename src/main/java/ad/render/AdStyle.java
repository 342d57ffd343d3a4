/*
 * Immutable style of an ad: its render config and a boxed background color, which may be null.
 */
package ad.render;

public final class AdStyle {
    public final RenderConfig renderConfig;
    public final Integer backgroundColor;

    public AdStyle(RenderConfig renderConfig, Integer backgroundColor) {
        this.renderConfig = renderConfig;
        this.backgroundColor = backgroundColor;
    }
}
