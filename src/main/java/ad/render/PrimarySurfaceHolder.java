/*
 * Keeps a surface, its texture and its listeners; the copy-on-write list lets listeners change
 * during iteration.
 */
package ad.render;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PrimarySurfaceHolder {
    public final CopyOnWriteArrayList<SurfaceListener> listeners = new CopyOnWriteArrayList<>();
    public SurfaceTexture surfaceTexture;
    public Surface surface;
}
