/*
 * Holds a surface, its texture and listeners. The copy-on-write list can be iterated without a
 * ConcurrentModificationException while listeners are added or removed.
 */
package surface;

import android.view.Surface;
import android.graphics.SurfaceTexture;

import java.util.concurrent.CopyOnWriteArrayList;

/** The surface of a spherical video view and the players drawing on it (Media3 SphericalGLSurfaceView). */
public final class SurfaceTextureHost {
    public final CopyOnWriteArrayList surfaceListeners = new CopyOnWriteArrayList();
    public Surface surface;
    public SurfaceTexture surfaceTexture;
}
