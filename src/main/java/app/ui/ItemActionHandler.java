/*
 * Reacts to item events from a BrowseScreen. On a phone layout a live channel plays at once,
 * passed along with the posters currently shown. On larger layouts the handler finds the first
 * unhidden category holding the channel, then selects that category, switches to the channel
 * layout, plays the channel and moves the channel grid to it. Movies and series open a
 * ContentDetailPage and episodes play directly. Options and "more" build a popup whose rows post
 * MenuActionRunnable with ids 0 (favorite) to 4 (download).
 */
package app.ui;

import android.widget.LinearLayout;

import app.content.LibraryItem;
import app.content.LibrarySection;
import app.content.WatchProgress;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.Iterator;

/**
 * Handles item events for a BrowseScreen. Clicks open, play or jump to content; a long press
 * opens a context menu.
 */
public final class ItemActionHandler implements ItemActionListener {
    /**
     * All actions read the activity, adapters and grids from this screen at event time.
     */
    public final BrowseScreen host;

    public ItemActionHandler(BrowseScreen owner) {
        this.host = owner;
    }

    @Override
    public void onItemSelected(LibraryItem item) {
        BrowseScreen owner = this.host;
        WorkspaceActivity workspaceActivity = owner.activity;
        XtreamContentType type = item.type;
        int streamId = item.id;
        if (type == XtreamContentType.LIVE) {
            if (workspaceActivity.isPhoneLayout()) {
                workspaceActivity.launchPlayer(item, owner.posterAdapter.items, false);
                return;
            }
            // Find the first visible category that contains this channel
            String found = null;
            Iterator<LibrarySection> it = owner.unhiddenCategories().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                LibrarySection category = it.next();
                Iterator<LibraryItem> it2 = category.items.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    LibraryItem candidate = it2.next();
                    int id = candidate.id;
                    // Channels are matched by stream id only. The first match ends both loops, and
                    // the category title is kept as the selection key.
                    if (id == streamId) {
                        found = category.title;
                        break;
                    }
                }
                if (found != null) {
                    break;
                }
            }
            // A channel in no visible category is played on its own, with no category change.
            if (found == null) {
                workspaceActivity.launchPlayer(item, null, false);
                return;
            }
            // The category is recorded on the screen and in the category adapter before the
            // section title refresh and layout switch.
            owner.selectedCategory = found;
            owner.categoryAdapter.setSelectedId(found);
            workspaceActivity.refreshSectionTitle(owner);
            owner.showChannelLayout();
            owner.playChannel(item);
            // A negative index means the channel is not in the current channel list, so the grid
            // selection is left as it was.
            int position = owner.channelAdapter.indexOfId(streamId);
            if (position >= 0) {
                owner.channelGrid.setSelectedPosition(position);
                // post runs ScreenAction 5 only after the current message finishes, so it sees the
                // new grid selection.
                owner.channelGrid.post(new ScreenAction(owner, 5));
                return;
            }
            return;
        } else if (type == XtreamContentType.MOVIE || type == XtreamContentType.SERIES) {
            workspaceActivity.pushSection(new ContentDetailPage(workspaceActivity, item));
            return;
        } else if (type == XtreamContentType.LIVE || type == XtreamContentType.EPISODE) {
            workspaceActivity.launchPlayer(item, null, false);
            return;
        } else {
            return;
        }
    }

    @Override
    public void onRemove(LibraryItem item, int position) {
    }

    @Override
    public void onItemOptions(LibraryItem item, int position) {
        BrowseScreen owner = this.host;
        WorkspaceActivity workspaceActivity = owner.activity;
        LinearLayout menu = workspaceActivity.createMenuContainer();
        // The favorite row's label reflects whether favoritesStore already holds this type and id.
        // Its action toggles that state.
        workspaceActivity.addMenuRow(menu, workspaceActivity.favoritesStore.containsId(item.type, item.id) ? "Remove from favorites" : "Add to favorites", "favorite_border", false, new MenuActionRunnable(this, item, 0));
        // Only movies get playback and download rows. The resume, restart and clear rows appear
        // only while saved progress is in progress.
        if (item.type == XtreamContentType.MOVIE) {
            WatchProgress progress = workspaceActivity.progressStore.findProgress(item.type, item.id);
            if (progress != null && progress.isInProgress()) {
                workspaceActivity.addMenuRow(menu, "Resume", "play_arrow", false, new MenuActionRunnable(this, item, 1));
                workspaceActivity.addMenuRow(menu, "Start from beginning", "replay", false, new MenuActionRunnable(this, item, 2));
                workspaceActivity.addMenuRow(menu, "Clear saved progress", "clear", false, new MenuActionRunnable(this, item, 3));
            }
            workspaceActivity.addMenuRow(menu, "Download", "file_download", false, new MenuActionRunnable(this, item, 4));
        }
        // The popup is anchored to the poster grid, not to the pressed card.
        workspaceActivity.showAnchoredPopup(owner.posterGrid, menu);
    }

    /** The card's "more" button opens the same menu as a long press. */
    @Override
    public void onMore(LibraryItem item, int position) {
        onItemOptions(item, position);
    }
}
