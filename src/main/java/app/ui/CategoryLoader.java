/*
 * Runs one of two actions of a Favorites or Recently viewed section, chosen by kind. Kind 0 drops
 * the type filter and clears the search. Any other kind closes the confirmation, saves an empty
 * list for every content type in the store the section's mode selects, reloads the section and
 * shows a matching toast.
 */
package app.ui;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;

/**
 * Actions of the Favorites / Recently viewed section: kind 0 "Clear filters" (type filter and
 * query), kind 1 "Clear" in the confirmation (empties the store of the section's mode).
 */
public final class CategoryLoader implements Runnable {
    public final FavoritesSection section;
    public final int kind;

    public CategoryLoader(FavoritesSection section, int kind) {
        this.section = section;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FavoritesSection section = this.section;
        WorkspaceActivity activity = section.activity;
        switch (kind) {
            case 0:
                // Set before the search is cleared, so anything clearSearchFor triggers already
                // sees no type filter.
                section.typeFilter = null;
                // Empties the search field as well; the section then applies the empty query.
                activity.clearSearchFor(section);
                return;
            // Every kind other than 0 lands here, not only 1.
            default:
                // The confirmation's buttons do not close it themselves.
                activity.popOverlay();
                // All three content types are emptied, whatever type the section currently shows.
                for (XtreamContentType type : new XtreamContentType[]{XtreamContentType.LIVE,
                        XtreamContentType.MOVIE, XtreamContentType.SERIES}) {
                    // Mode 1 selects the favorites store; any other mode selects the history
                    // store.
                    if (section.mode == 1) {
                        activity.favoritesStore.saveFavorites(type, new ArrayList());
                    } else {
                        activity.historyStore.saveHistory(type, new ArrayList());
                    }
                }
                // Reloads only after every type has been emptied, so the list shows the cleared
                // stores.
                section.refreshItems();
                // The toast follows the same mode test as the store choice, so its text always
                // names the store that was emptied.
                activity.showToast(section.mode == 1 ? "Favorites cleared" : "Recently viewed cleared");
        }
    }
}
