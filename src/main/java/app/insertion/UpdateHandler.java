/*
 * Keeps the binding that ties steering updates to one loader state.
 */
package app.insertion;

import androidx.leanback.widget.TaggedValue;

/** Receives steering updates for the loader state bound to it. */
public final class UpdateHandler {
    public final TaggedValue binding;

    public UpdateHandler(TaggedValue binding) {
        this.binding = binding;
    }
}
