package app.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import app.content.LibraryItem;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * Runs a detail-page action chosen by actionId. Ids 5 and 7 resume, 3 and 9 clear progress, 6 and
 * 10 download, and any id above 11 shows the item's season and scrolls to it.
 */
public final class EpisodeActionRunnable implements Runnable {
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
                ContentDetailPage owner = this.owner;
                // For a series, item is the episode to resume, and a null item does nothing.
                // Otherwise the page's own item plays.
                if (owner.item.type == XtreamContentType.SERIES) {
                    LibraryItem libraryItem = item;
                    if (libraryItem != null) {
                        owner.resumePlayback(libraryItem, false);
                        return;
                    }
                    return;
                }
                owner.activity.launchPlayer(owner.item, null, false);
                return;
            case 1:
                ContentDetailPage owner2 = this.owner;
                WorkspaceActivity workspaceActivity = owner2.activity;
                // Rows are tagged "episode-" plus the id. A row not currently rendered is ignored.
                View view = owner2.episodesColumn.findViewWithTag("episode-" + item.id);
                if (view != null) {
                    // Focus moves only outside phone layout. Phones get an accessibility
                    // announcement instead.
                    if (!workspaceActivity.isPhoneLayout()) {
                        view.requestFocus();
                    }
                    // Converts the row's bounds to scroll view coordinates and scrolls its top to
                    // 12dp below the view's top, never below 0. For example, a row at 500px at 3x
                    // density scrolls to 464.
                    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                    owner2.scrollView.offsetDescendantRectToMyCoords(view, rect);
                    owner2.scrollView.scrollTo(0, Math.max(0, rect.top - UiStyle.dpToPxInt(owner2.host, 12.0f)));
                    if (workspaceActivity.isPhoneLayout()) {
                        view.announceForAccessibility(owner2.episodeCode(item) + ", " + item.title);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ContentDetailPage owner3 = this.owner;
                if (owner3.item.type == XtreamContentType.SERIES) {
                    LibraryItem libraryItem2 = item;
                    owner3.resumePlayback(libraryItem2, true);
                    return;
                }
                owner3.activity.launchPlayer(item, null, true);
                return;
            case 3:
                this.owner.clearProgress(item);
                return;
            case 4:
                BaseContentTab owner4 = this.owner;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(owner4.activity.buildStreamUrl(item)), "video/*");
                try {
                    owner4.activity.startActivity(Intent.createChooser(intent, "Open with"));
                    return;
                } catch (Exception e) {
                    owner4.activity.showToast("No external player available");
                    return;
                }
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
                ContentDetailPage owner5 = this.owner;
                LibraryItem libraryItem3 = item;
                owner5.selectSeasonFor(libraryItem3);
                // The season is selected before rendering, so the render contains the item's row.
                owner5.renderEpisodes();
                // Scroll to the episode once the re-rendered list has been laid out
                EpisodeActionRunnable action = new EpisodeActionRunnable(owner5, libraryItem3, 1);
                // The generation is read after renderEpisodes, so it identifies this render.
                int renderToken = owner5.renderGeneration;
                owner5.episodesColumn.getViewTreeObserver().addOnPreDrawListener(new RunWhenDrawn(owner5, renderToken, action));
                return;
        }
    }
}
