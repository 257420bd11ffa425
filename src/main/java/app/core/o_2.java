package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the settings list of the bundled player control view copy.
 */
public class o_2 extends RecyclerView.ViewHolder {
    public final u_2 x;

    public o_2(View itemView, u_2 outer) {
        super(itemView);
        this.x = outer;
    }

    /** The row's position in its adapter. */
    public int b() {
        return getBindingAdapterPosition();
    }
}
