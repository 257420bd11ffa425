package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Main settings list of the bundled player control view copy; e holds each row's sub-text.
 */
public abstract class p_2 extends RecyclerView.Adapter {
    public final String[] e;

    public p_2(String[] subTexts) {
        this.e = subTexts;
    }
}
