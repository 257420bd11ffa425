/*
 * Runs one action for an episode row or the detail page of a ContentDetailPage, chosen by actionId
 * when it is posted or invoked. Branches play, resume or restart content, scroll the episode list
 * to a row, clear saved progress, hand the stream to an external app, download, or toggle watched
 * state. Each branch calls back into the owning page or its WorkspaceActivity. The default branch
 * switches to the item's season, re-renders the episodes, and queues action 1 to run after the
 * next draw.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import app.content.LibraryItem;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

public final class EpisodeActionRunnable implements Runnable {
    /**
     * Cases 0 to 11 are handled explicitly. Any other value falls to the default branch that
     * selects the item's season.
     */
    public final int actionId;

    public final ContentDetailPage owner;

    public final LibraryItem item;

    public EpisodeActionRunnable(ContentDetailPage owner, LibraryItem item, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                // For series pages, action 0 resumes the given episode and does nothing when item
                // is null. For any other type it plays the page's own item and ignores the item
                // field.
                if (this.owner.item.type == XtreamContentType.SERIES) {
                    LibraryItem libraryItem = item;
                    if (libraryItem != null) {
                        this.owner.resumePlayback(libraryItem, false);
                        return;
                    }
                    return;
                }
                this.owner.activity.launchPlayer(this.owner.item, null, false);
                return;
            case 1:
                WorkspaceActivity workspaceActivity = this.owner.activity;
                // Rows are looked up by the tag "episode-" plus the episode id, so this must match
                // how rendered rows are tagged. If no row matches, the action does nothing.
                View view = this.owner.episodesColumn.findViewWithTag("episode-" + item.id);
                if (view != null) {
                    if (!workspaceActivity.isPhoneLayout()) {
                        view.requestFocus();
                    }
                    // The rect starts in the row's own coordinates and is converted to the scroll
                    // view's. The scroll then leaves 12dp above the row, clamped at 0. For
                    // example, a row top of 300px with 12dp giving 36px scrolls to 264.
                    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                    this.owner.scrollView.offsetDescendantRectToMyCoords(view, rect);
                    this.owner.scrollView.scrollTo(0, Math.max(0, rect.top - UiStyle.dpToPxInt(this.owner.host, 12.0f)));
                    // The phone layout never moves focus, so it announces the episode code and
                    // title instead.
                    if (workspaceActivity.isPhoneLayout()) {
                        view.announceForAccessibility(this.owner.episodeCode(item) + ", " + item.title);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Passes true as the final flag, the same flag the "Start from beginning" menu row
                // uses with launchPlayer.
                if (this.owner.item.type == XtreamContentType.SERIES) {
                    LibraryItem libraryItem2 = item;
                    this.owner.resumePlayback(libraryItem2, true);
                    return;
                }
                this.owner.activity.launchPlayer(item, null, true);
                return;
            case 3:
                this.owner.clearProgress(item);
                return;
            case 4:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(this.owner.activity.buildStreamUrl(item)), "video/*");
                try {
                    this.owner.activity.startActivity(Intent.createChooser(intent, "Open with"));
                    return;
                } catch (Exception e) {
                    this.owner.activity.showToast("No external player available");
                    return;
                }
            // Cases 5 to 11 act on the item field directly, whatever the page's content type.
            case 5:
                this.owner.resumePlayback(item, false);
                return;
            case 6:
                this.owner.activity.downloadItem(item);
                return;
            case 7:
                this.owner.resumePlayback(item, false);
                return;
            case 8:
                this.owner.resumePlayback(item, true);
                return;
            case 9:
                this.owner.clearProgress(item);
                return;
            case 10:
                this.owner.activity.downloadItem(item);
                return;
            case 11:
                this.owner.toggleEpisodeWatched(item);
                return;
            default:
                LibraryItem libraryItem3 = item;
                this.owner.selectSeasonFor(libraryItem3);
                this.owner.renderEpisodes();
                // Scroll to the episode once the re-rendered list has been laid out
                EpisodeActionRunnable action = new EpisodeActionRunnable(this.owner, libraryItem3, 1);
                int renderToken = this.owner.renderGeneration;
                this.owner.episodesColumn.getViewTreeObserver().addOnPreDrawListener(new RunWhenDrawn(this.owner, renderToken, action));
                return;
        }
    }
}
