/*
 * Handles a click on a toggle option by flipping its state, redrawing it and notifying whatever
 * depends on it. Kind 0 toggles a search-panel content type, or the hidden filter when the type is
 * null, then redraws the row and refreshes the results. Any other kind flips a shared one-element
 * boolean array, runs its update task and passes the new value to a callback.
 */
package app.ui;

import android.view.View;

import com.galtalix.player.data.XtreamContentType;

import java.util.EnumMap;

public final class SelectionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object state;
    public final Object item;
    public final Object listener;

    public SelectionClickListener(Object state, Object item, Object listener, int i) {
        this.kind = i;
        this.state = state;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            ((boolean[]) this.state)[0] = true ^ ((boolean[]) this.state)[0];
            ((StateUpdateTask) this.item).run();
            ((ValueCallback) this.listener).set(((boolean[]) this.state)[0]);
            return;
        }
        // A type missing from the map counts as off, so its first click turns it on.
        if (((XtreamContentType) this.item) == null) {
            ((SearchPanel) this.state).filterHidden = true ^ ((SearchPanel) this.state).filterHidden;
        } else {
            EnumMap typeEnabled = ((SearchPanel) this.state).typeEnabled;
            XtreamContentType xtreamContentType = (XtreamContentType) this.item;
            typeEnabled.put(xtreamContentType, Boolean.valueOf(!Boolean.TRUE.equals(typeEnabled.get(xtreamContentType))));
        }
        ((OptionStateUpdater) this.listener).run();
        ((SearchPanel) this.state).refreshResults();
    }
}
