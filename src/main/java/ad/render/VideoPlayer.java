/*
 * Lets callers hand a player an Android Surface to draw video into.
 */
package ad.render;

import android.view.Surface;

public interface VideoPlayer {
    void setVideoSurface(Surface surface);
}
