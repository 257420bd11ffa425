/*
 * Keeps the sub-text of each main settings row in a parallel array.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Main settings list of the bundled player control view copy; subTexts holds each row's sub-text.
 */
public abstract class SettingsAdapter extends RecyclerView.Adapter {
    /**
     * The array is the caller's own, not a copy, so later writes to it show up in the next bind.
     */
    public final String[] subTexts;

    public SettingsAdapter(String[] subTexts) {
        this.subTexts = subTexts;
    }
}
