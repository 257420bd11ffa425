/*
 * Opens the episode menu for the item, anchored to the long-pressed view. Both branches do the
 * same thing, so kind has no effect. Returning true consumes the long press, so the view does not
 * also perform a click.
 */
package app.ui;

import android.view.View;

import app.content.LibraryItem;

public final class ItemLongClickListener implements View.OnLongClickListener {
   public final int kind;
   public final ContentDetailPage owner;
   public final LibraryItem item;

   public ItemLongClickListener(ContentDetailPage owner, LibraryItem item, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final boolean onLongClick(View view) {
      switch(this.kind) {
      case 0:
         this.owner.showEpisodeMenu(view, this.item);
         break;
      default:
         this.owner.showEpisodeMenu(view, this.item);
      }

      return true;
   }
}
