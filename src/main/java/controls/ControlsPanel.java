/*
 * A panel whose progress display is refreshed by calling update.
 */
package controls;

/** A player control panel whose progress display can be refreshed. */
public interface ControlsPanel {
    void update();
}
