/*
 * Filters a channel list with BrowseScreen.filterChannels, using the captured query, rating, sort
 * mode and hidden flag. It then posts the results, along with requestId and the two flags, to a
 * ResultsUpdater on the UI thread through runOnUiThread.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class ListLoadTask implements Runnable {
   public final BrowseScreen owner;
   public final ArrayList items;
   public final String query;
   public final int rating;
   public final int sortMode;
   public final boolean unhiddenOnly;
   public final int requestId;
   public final boolean resetFlag;
   public final boolean selectFirst;

   public ListLoadTask(BrowseScreen owner, ArrayList items, String query, int rating, int sortMode, boolean unhiddenOnly, int requestId, boolean resetFlag, boolean selectFirst) {
      this.owner = owner;
      this.items = items;
      this.query = query;
      this.rating = rating;
      this.sortMode = sortMode;
      this.unhiddenOnly = unhiddenOnly;
      this.requestId = requestId;
      this.resetFlag = resetFlag;
      this.selectFirst = selectFirst;
   }

   @Override
   public final void run() {
      List results = BrowseScreen.filterChannels(this.items, this.query, this.rating, this.sortMode, this.unhiddenOnly);
      // The interrupt check comes after filtering. Interrupting the thread therefore does not stop
      // the filtering itself; it only stops the results from being posted to the screen.
      if (!Thread.currentThread().isInterrupted()) {
         BrowseScreen screen = this.owner;
         screen.activity.runOnUiThread(new ResultsUpdater(screen, this.requestId, results, this.rating, this.resetFlag, this.query, this.selectFirst));
      }

   }
}
