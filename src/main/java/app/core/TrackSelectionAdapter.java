/*
 * Keeps the control view that a track list acts on when a track is chosen.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Track selection list of the bundled player control view copy (audio or text), holding its view.
 */
public abstract class TrackSelectionAdapter extends RecyclerView.Adapter {
    /**
     * Set once in the constructor and never reassigned.
     */
    public final BundledControlView controlView;

    public TrackSelectionAdapter(BundledControlView view) {
        this.controlView = view;
    }
}
