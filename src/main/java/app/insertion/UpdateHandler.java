package app.insertion;

import androidx.leanback.widget.l_2;

/** Receives steering updates for the loader state bound to it. */
public final class UpdateHandler {
    public final l_2 binding;

    public UpdateHandler(l_2 binding) {
        this.binding = binding;
    }
}
