package app.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

/** The surface of a spherical video view and the player components drawing on it. */
public final class SurfaceState {
    public final CopyOnWriteArrayList components = new CopyOnWriteArrayList();
    public SurfaceTexture texture;
    public Surface surface;
}
