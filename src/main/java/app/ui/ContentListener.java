/*
 * Callback for catalog loads: it receives a type's item list, a flag for whether it came from the
 * network, and notice of a type change.
 */
package app.ui;

import com.galtalix.player.data.XtreamContentType;

import java.util.List;

public interface ContentListener {
    void onItemsLoaded(final XtreamContentType type, final List items, final boolean fromNetwork);

    void onTypeChanged(final XtreamContentType type);
}
