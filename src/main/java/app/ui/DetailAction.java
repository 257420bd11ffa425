/*
 * Runs one of the detail page's actions, selected by kind, against the owning ContentDetailPage.
 * The actions are toggling synopsis length, reloading details, queuing downloads, removing
 * history, toggling favorites, paging, the download menu and toggling watched state. Each branch
 * reads the page's fields at run time, not at construction, so it acts on whatever the page
 * currently shows.
 */
package app.ui;

import android.widget.LinearLayout;

import app.accessibility.TaskRunnable;
import app.content.LibraryItem;
import app.content.WatchProgress;
import app.content.WatchStore;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.List;

public final class DetailAction implements Runnable {
   public final int kind;
   public final ContentDetailPage owner;

   public DetailAction(ContentDetailPage owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         ContentDetailPage page = this.owner;
         // pendingRefresh serves here as the synopsis-expanded flag, with false meaning collapsed.
         // Expanding removes the line limit. Collapsing caps it at 5 lines on phone layouts and 3
         // otherwise.
         boolean wasExpanded = page.pendingRefresh;
         page.pendingRefresh = !wasExpanded;
         int maxLines;
         if (!wasExpanded) {
            maxLines = Integer.MAX_VALUE;
         } else if (page.activity.isPhoneLayout()) {
            maxLines = 5;
         } else {
            maxLines = 3;
         }

         page.synopsisView.setMaxLines(maxLines);
         String readMoreText;
         // The flag is read after the flip, so an expanded synopsis offers "Show less".
         if (page.pendingRefresh) {
            readMoreText = "Show less";
         } else {
            readMoreText = "Read more";
         }

         page.readMoreView.setText(readMoreText);
         return;
      }
      case 1:
         this.owner.loadDetails();
         return;
      case 2: {
         ContentDetailPage page = this.owner;
         // Queues every episode across all seasons. The "Download all episodes" menu row from case
         // 7 reuses this branch.
         page.activity.queueDownloads(page.collectAllEpisodes());
         return;
      }
      case 3: {
         ContentDetailPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         WatchStore historyStore = activity.historyStore;
         LibraryItem item = page.item;
         historyStore.removeEntry(item.type, item.id);
         activity.showToast("Removed from recently viewed");
         return;
      }
      case 4: {
         ContentDetailPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         // toggleFavorite returns true when the item was added. The page redraws its favorite
         // state before the toast picks the matching message.
         boolean added = activity.favoritesStore.toggleFavorite(page.item);
         page.renderFavoriteState();
         activity.showToast(added ? "Added to favorites" : "Removed from favorites");
         return;
      }
      case 5:
         // Cases 5 and 6 move one page back and one page forward.
         this.owner.changePage(-1);
         return;
      case 6:
         this.owner.changePage(1);
         return;
      case 7: {
         ContentDetailPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         LibraryItem item = page.item;
         // A series with no selected season falls back to all episodes. A season missing from
         // episodesBySeason yields null, which is treated like an empty list and shows the "not
         // loaded yet" toast.
         if (item.type == XtreamContentType.SERIES) {
            String season = page.selectedSeason;
            List episodes;
            if (season == null) {
               episodes = page.collectAllEpisodes();
            } else {
               episodes = (List)page.episodesBySeason.get(season);
            }

            if (episodes != null && !episodes.isEmpty()) {
               LinearLayout menu = activity.createMenuContainer();
               activity.addMenuRow(menu, "Download this season", "file_download", false, new TaskRunnable(24, page, episodes));
               activity.addMenuRow(menu, "Download all episodes", "file_download", false, new DetailAction(page, 2));
               activity.showAnchoredPopup(page.playButton, menu);
               return;
            }

            activity.showToast("Episodes are not loaded yet");
            return;
         }

         // Items that are not series are downloaded directly, with no menu.
         activity.downloadItem(item);
         return;
      }
      default: {
         ContentDetailPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         WatchStore progressStore = activity.progressStore;
         // The lookup always uses the MOVIE type. A completed entry is removed. Anything else,
         // including no entry at all, is replaced through saveProgress with 1L, 1L and true. Both
         // the watched state and the action buttons are then redrawn.
         XtreamContentType type = XtreamContentType.MOVIE;
         LibraryItem item = page.item;
         WatchProgress progress = progressStore.findProgress(type, item.id);
         if (progress != null && progress.completed) {
            activity.progressStore.removeEntry(type, item.id);
         } else {
            activity.progressStore.saveProgress(page.item, 1L, 1L, true);
         }

         page.renderWatchedState();
         page.renderActions();
         return;
      }
      }
   }
}
