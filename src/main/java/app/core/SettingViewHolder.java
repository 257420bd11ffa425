/*
 * Wraps one settings row and keeps the control view its click handling acts on.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the settings list of the bundled player control view copy.
 */
public class SettingViewHolder extends RecyclerView.ViewHolder {
    public final BundledControlView controlView;

    public SettingViewHolder(View itemView, BundledControlView outer) {
        super(itemView);
        this.controlView = outer;
    }

    /** The row's position in its adapter. */
    public int rowPosition() {
        // Returns RecyclerView.NO_POSITION (-1) when the row is not currently bound to an adapter
        // position, so callers must check before indexing.
        return getBindingAdapterPosition();
    }
}
