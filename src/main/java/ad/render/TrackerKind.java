/*
 * An enum of three tracker kinds: impression, viewable and video.
 */
package ad.render;

public enum TrackerKind {
    IMPRESSION, VIEWABLE, VIDEO
}
