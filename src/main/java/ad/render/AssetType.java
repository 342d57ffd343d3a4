/*
 * The kinds of asset a placement can hold: image, label or video.
 */
package ad.render;

public enum AssetType {
    Image, Label, Video
}
