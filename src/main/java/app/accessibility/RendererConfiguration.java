package app.accessibility;

/** How a renderer is configured for the current tracks (Media3 RendererConfiguration). */
public final class RendererConfiguration {
    public final boolean tunneling;

    public RendererConfiguration(boolean tunneling) {
        this.tunneling = tunneling;
    }
}
