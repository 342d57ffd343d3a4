/*
 * Immutable description of a placement: its display style, its name and the asset type it shows.
 */
package ad.render;

public final class AdPlacement {
    public final AdStyle style;
    public final String name;
    public final AssetType type;

    public AdPlacement(AdStyle style, String name, AssetType type) {
        this.style = style;
        this.name = name;
        this.type = type;
    }
}
