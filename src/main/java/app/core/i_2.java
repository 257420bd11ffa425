package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Track selection list of the bundled player control view copy (audio or text), holding its view.
 */
public abstract class i_2 extends RecyclerView.Adapter {
    public final u_2 g;

    public i_2(u_2 view) {
        this.g = view;
    }
}
