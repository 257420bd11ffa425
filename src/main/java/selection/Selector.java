package selection;

/** Told when a renderer's capabilities change (Media3 RendererCapabilities.Listener). */
public interface Selector {
}
