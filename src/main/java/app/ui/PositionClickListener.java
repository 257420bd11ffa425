/*
 * Forwards clicks on an episode card to the adapter's listener. Kind 0 selects, 1 removes, and any
 * other value opens more options. The item is looked up from the holder's position at click time,
 * not from when the card was bound. A position of -1 means the holder has no current position, and
 * the click is dropped.
 */
package app.ui;

import android.view.View;

import app.content.LibraryItem;

public final class PositionClickListener implements View.OnClickListener {
   public final int kind;
   public final EpisodeListAdapter owner;
   public final EpisodeCardHolder holder;

   public PositionClickListener(EpisodeListAdapter owner, EpisodeCardHolder holder, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      int position;
      EpisodeListAdapter adapter;
      switch(this.kind) {
      case 0:
         position = this.holder.getPosition();
         if (position != -1) {
            adapter = this.owner;
            // Selection passes only the item, while remove and more also pass its position.
            adapter.listener.onItemSelected((LibraryItem)adapter.items.get(position));
         }

         return;
      case 1:
         position = this.holder.getPosition();
         if (position != -1) {
            adapter = this.owner;
            adapter.listener.onRemove((LibraryItem)adapter.items.get(position), position);
         }

         return;
      default:
         position = this.holder.getPosition();
         if (position != -1) {
            adapter = this.owner;
            adapter.listener.onMore((LibraryItem)adapter.items.get(position), position);
         }

      }
   }
}
