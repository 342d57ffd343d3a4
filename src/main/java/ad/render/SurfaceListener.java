/*
 * Holds the VideoPlayer passed to its constructor in a final field.
 */
package ad.render;

public final class SurfaceListener {
    public final VideoPlayer player;

    public SurfaceListener(VideoPlayer player) {
        this.player = player;
    }
}
