package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Playback speed list of the bundled player control view copy.
 */
public abstract class m_2 extends RecyclerView.Adapter {
}
