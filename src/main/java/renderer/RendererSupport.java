/*
 * Packs the four support values into one int through Media3's RendererCapabilities.create, so the
 * matching RendererCapabilities getters can unpack it.
 */
package renderer;

import androidx.media3.exoplayer.RendererCapabilities;

/**
 * Renderer capability flags, as Media3's RendererCapabilities packs them.
 */
public final class RendererSupport {
    private RendererSupport() {
    }

    public static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareAccelerationSupport) {
        return RendererCapabilities.create(formatSupport, adaptiveSupport, tunnelingSupport, hardwareAccelerationSupport);
    }
}
