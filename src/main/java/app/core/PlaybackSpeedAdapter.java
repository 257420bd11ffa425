package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Playback speed list of the bundled player control view copy.
 */
public abstract class PlaybackSpeedAdapter extends RecyclerView.Adapter {
}
