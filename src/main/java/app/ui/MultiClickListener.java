/*
 * A single click listener that switches on kind and casts target and payload to the types that
 * kind expects. Kind 0 picks a facet category on a browse screen, 1 picks a season on a detail
 * page, and 2 runs a runnable on the player overlay and shows the controls again. Kind 3 toggles
 * mute, 4 toggles whether a category is hidden, 5 switches the settings section, and 6 opens the
 * account popup or the connection dialog. Any other kind pops the overlay and then runs a
 * runnable. A target or payload of the wrong type fails with ClassCastException when clicked.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.content.LibrarySection;
import app.list.CategoryListAdapter;
import app.accessibility.PlayerController;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public MultiClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FacetAdapter adapter = (FacetAdapter) this.target;
                ConnectionRow holder = (ConnectionRow) this.payload;
                ArrayList items = adapter.items;
                int position = holder.getBindingAdapterPosition();
                // A position of -1 means the holder has no adapter position, for example during
                // removal. The size check covers a list that shrank after the row was bound.
                if (position == -1 || position >= items.size()) {
                    return;
                }
                KeyHandler handler = adapter.listener;
                BrowseScreen screen = handler.owner;
                FacetItem item = (FacetItem) items.get(position);
                WorkspaceActivity activity = screen.activity;
                // An empty facet id is stored as a null selection.
                screen.selectedCategory = item.id.isEmpty() ? null : item.id;
                BaseContentTab currentSection = activity.currentSection();
                // If a detail page opened from this same screen is on top, it is popped so the
                // browse screen with the new category becomes visible.
                if (currentSection instanceof ContentDetailPage) {
                    ContentDetailPage detail = (ContentDetailPage) currentSection;
                    WorkspaceActivity activity2 = detail.activity;
                    if (detail.parent == screen && activity2.currentSection() == detail) {
                        activity2.popSection();
                    }
                }
                FacetAdapter adapter2 = screen.categoryAdapter;
                String category = screen.selectedCategory;
                // The adapter takes a string, so a null selection is passed as the empty id.
                adapter2.setSelectedId(category != null ? category : "");
                activity.refreshSectionTitle(screen);
                screen.refreshContent(true);
                activity.hideSidebarPanel();
                // Only for live content with a real category: the grid action is posted, so it
                // runs on a later pass after refreshContent's changes.
                if (screen.contentType == XtreamContentType.LIVE && screen.selectedCategory != null) {
                    View channelGrid = screen.channelGrid;
                    if (channelGrid != null) {
                        channelGrid.post(new ScreenAction(screen, 4));
                    }
                }
                break;
            }
            case 1: {
                ContentDetailPage detail2 = (ContentDetailPage) this.target;
                String season = (String) this.payload;
                // Clicking the current season does nothing. A new season resets paging to index 0
                // before the episodes are rendered again.
                if (!season.equals(detail2.selectedSeason)) {
                    detail2.selectedSeason = season;
                    detail2.pageIndex = 0;
                    detail2.renderEpisodes();
                    // Season buttons are found by the tag "season-" plus the name. On phone
                    // layouts focus is left where it is.
                    View seasonView = detail2.episodesColumn.findViewWithTag("season-".concat(season));
                    if (seasonView != null && !detail2.activity.isPhoneLayout()) {
                        seasonView.requestFocus();
                    }
                }
                break;
            }
            case 2: {
                PlayerOverlay overlay = (PlayerOverlay) this.target;
                Runnable runnable = (Runnable) this.payload;
                // Throws NullPointerException when overlay is null, before the runnable runs.
                overlay.getClass();
                runnable.run();
                overlay.showControls();
                break;
            }
            case 3: {
                PlayerOverlay overlay2 = (PlayerOverlay) this.target;
                CheckIcon icon = (CheckIcon) this.payload;
                PlayerController player = overlay2.player;
                if (player != null) {
                    // The player is used on its own thread only; checkThread fails elsewhere.
                    player.checkThread();
                    float volume = player.volume;
                    // Audible now, so this click mutes; silent now, so it unmutes.
                    boolean muted = volume != 0.0f;
                    // The new mute state is set from the volume read under the comment above.
                    // Unmuting sets volume 1.0 rather than the earlier level, so 0.4 becomes 0,
                    // and the next click makes it 1.0.
                    overlay2.muted = muted;
                    overlay2.player.setVolume(!muted ? 1.0f : 0.0f);
                    // The icon and its accessibility text show the state just set, "volume_off"
                    // with "Unmute" while muted.
                    UiStyle.setTextOrIcon(icon, muted ? "volume_off" : "volume_up");
                    icon.setContentDescription(muted ? "Unmute" : "Mute");
                    overlay2.showControls();
                    break;
                } else {
                    break;
                }
            }
            case 4: {
                CategoryListAdapter categoryAdapter = (CategoryListAdapter) this.target;
                CategoryRowHolder holder2 = (CategoryRowHolder) this.payload;
                CategoryManagerDialog searchSection = categoryAdapter.owner;
                int position2 = holder2.getBindingAdapterPosition();
                if (position2 == -1) {
                    return;
                }
                ArrayList visible = searchSection.visibleCategories;
                List<LibrarySection> categories = searchSection.categories;
                HashSet<String> hidden = searchSection.hiddenIds;
                if (position2 >= visible.size()) {
                    return;
                }
                String title = ((LibrarySection) visible.get(position2)).title;
                // Toggles membership: remove returns false when the title was absent, and then it
                // is added. Entries are keyed by title, so sections sharing a title toggle
                // together.
                if (!hidden.remove(title)) {
                    hidden.add(title);
                }
                categoryAdapter.updateRow(holder2, title);
                // Counts the full category list, not only the filtered rows, that is not hidden.
                int i = 0;
                for (LibrarySection section : categories) {
                    if (!hidden.contains(section.title)) {
                        i++;
                    }
                }
                // For example, with 12 categories, 3 hidden and a filter matching 4, the label
                // reads "9 of 12 categories visible · 4 matching". With a blank filter the
                // matching part is left out.
                searchSection.visibleLabel.setText(i + " of " + categories.size() + " categories visible" + (searchSection.filterText.trim().isEmpty() ? "" : " · " + visible.size() + " matching"));
                break;
            }
            case 5: {
                SettingsPage page = (SettingsPage) this.target;
                page.selectedSection = (String) this.payload;
                page.refreshNavigation();
                page.rebuildContent();
                page.activity.hideSidebarPanel();
                break;
            }
            case 6: {
                WorkspaceActivity activity2 = (WorkspaceActivity) this.target;
                LinearLayout layout = (LinearLayout) this.payload;
                int index = WorkspaceActivity.defaultIndex;
                // When connected, the menu is shown anchored to the payload layout; when not, the
                // click goes straight to the connection dialog.
                if (activity2.isConnected()) {
                    LinearLayout menu = activity2.createMenuContainer();
                    if (activity2.isConnected()) {
                        activity2.addMenuRow(menu, activity2.resolveConnectionTitle(), "cloud", true, new WorkspaceAction(activity2, 13));
                        activity2.addMenuRow(menu, "Account info", "info", false, new WorkspaceAction(activity2, 6));
                        activity2.addMenuRow(menu, "Refresh library", "refresh", false, new WorkspaceAction(activity2, 14));
                    }
                    // The Connection row is added after the connected-only rows, so it is always
                    // last.
                    activity2.addMenuRow(menu, "Connection", "cloud", false, new WorkspaceAction(activity2, 15));
                    activity2.showAnchoredPopup(layout, menu);
                } else {
                    activity2.showConnectionDialog(null);
                }
                break;
            }
            default: {
                WorkspaceActivity activity3 = (WorkspaceActivity) this.target;
                Runnable runnable2 = (Runnable) this.payload;
                int index = WorkspaceActivity.defaultIndex;
                // The overlay is popped before the runnable runs, so the runnable sees the state
                // with the overlay already removed.
                activity3.popOverlay();
                runnable2.run();
                break;
            }
        }
    }
}
