package app.accessibility;

/** How a renderer is configured for the current tracks (Media3 RendererConfiguration). */
public final class RendererConfiguration {
}
