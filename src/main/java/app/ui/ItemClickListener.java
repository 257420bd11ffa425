/*
 * Routes a click on an episode row to the detail page by kind. 0 and any unknown kind resume
 * playback of the item, 1 toggles its watched state, 2 opens its menu anchored to the clicked
 * view, and 3 downloads it.
 */
package app.ui;

import android.view.View;

import app.content.LibraryItem;

public final class ItemClickListener implements View.OnClickListener {
   public final int kind;
   public final ContentDetailPage owner;
   public final LibraryItem item;

   public ItemClickListener(ContentDetailPage owner, LibraryItem item, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.owner.resumePlayback(this.item, false);
         return;
      case 1:
         this.owner.toggleEpisodeWatched(this.item);
         return;
      case 2:
         this.owner.showEpisodeMenu(view, this.item);
         return;
      case 3:
         this.owner.activity.downloadItem(this.item);
         return;
      default:
         this.owner.resumePlayback(this.item, false);
      }
   }
}
