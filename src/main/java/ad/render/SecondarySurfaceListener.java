/*
 * Holds one VideoPlayer reference, which is set once in the constructor.
 */
package ad.render;

public final class SecondarySurfaceListener {
    public final VideoPlayer player;

    public SecondarySurfaceListener(VideoPlayer player) {
        this.player = player;
    }
}
