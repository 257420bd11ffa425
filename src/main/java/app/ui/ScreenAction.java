/*
 * Runs one screen command on a BrowseScreen, chosen by the integer code given at construction. The
 * codes cover refreshing categories, reloading, clearing filters, moving focus, and opening
 * settings or the connection dialog. Any code outside 0 to 7 shows a loading view and reloads.
 */
package app.ui;

import android.widget.FrameLayout;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class ScreenAction implements Runnable {
    public final int action;
    public final BrowseScreen screen;

    public ScreenAction(BrowseScreen screen, int id) {
        this.action = id;
        this.screen = screen;
    }

    @Override
    public final void run() {
        BrowseScreen screen = this.screen;
        switch (action) {
            case 0:
                // A selected category that the settings now hide is dropped before categories are
                // rebuilt, so the refresh does not target a hidden section.
                if (screen.selectedCategory != null
                        && screen.activity.appSettings.hiddenSections(screen.contentType).contains(screen.selectedCategory))
                    screen.selectedCategory = null;
                screen.rebuildCategories();
                screen.activity.refreshSectionTitle(screen);
                screen.refreshContent(true);
                return;
            case 1:
                screen.activity.libraryRepo.loadItems(screen.contentType, true, screen);
                return;
            case 2:
                // The rating filter is reset before the search is cleared, so the clear acts on
                // both filters.
                screen.minRating = 0;
                screen.activity.clearSearchFor(screen);
                return;
            case 3:
                if (screen.activity.isPhoneLayout()) screen.activity.revealLeftPane();
                else screen.categoryGrid.requestFocus();
                return;
            case 4:
                // Focus moves only while the screen is active, not destroyed, current and showing
                // its channel grid, because the command may run after the screen has changed.
                if (screen.active && !screen.destroyed && screen.activity.currentSection() == screen
                        && screen.channelGrid.isShown()) screen.channelGrid.requestFocus();
                return;
            case 5:
                if (screen.active && !screen.destroyed && screen.activity.currentSection() == screen
                        && screen.channelGrid.isShown()) screen.channelGrid.requestFocus();
                return;
            case 6:
                screen.activity.openSection(SectionType.SETTINGS);
                return;
            case 7:
                {
                    WorkspaceActivity activity = screen.activity;
                    activity.showConnectionDialog(activity.connectionProfile);
                    return;
                }
            default:
                // The content is replaced with a loading view sized -1 by -1, which is
                // MATCH_PARENT, before the reload starts.
                screen.contentContainer.removeAllViews();
                screen.contentContainer.addView(screen.buildLoadingView(), new FrameLayout.LayoutParams(-1, -1));
                screen.activity.libraryRepo.loadItems(screen.contentType, true, screen);
        }
    }
}
