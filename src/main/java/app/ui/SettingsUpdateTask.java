/*
 * Applies a sort or filter choice to a BrowseScreen, chosen by kind. Kind 0 sets the category sort
 * mode, shows its icon on the count label and rebuilds the categories. Kind 1 sets the sort order
 * and kind 2 the minimum rating, both followed by refreshContent(true). Any other kind sets the
 * sort order and then calls showChannelLayout.
 */
package app.ui;

import android.widget.TextView;

import app.accessibility.SortLabels;

public final class SettingsUpdateTask implements Runnable {
   public final int kind;
   public final BrowseScreen owner;
   public final int value;

   public SettingsUpdateTask(BrowseScreen owner, int value, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.value = value;
   }

   @Override
   public final void run() {
      BrowseScreen screen;
      int value;
      switch(this.kind) {
      case 0:
         screen = this.owner;
         value = this.value;
         screen.sortMode = value;
         TextView countLabel = screen.categoryCountLabel;
         // The label text comes from SortLabels.iconFor for the new mode, so it changes along with
         // each sort selection.
         String sortLabel = SortLabels.iconFor(value);
         UiStyle.setTextOrIcon(countLabel, sortLabel);
         screen.rebuildCategories();
         return;
      case 1:
         value = this.value;
         screen = this.owner;
         screen.sortOrder = value;
         screen.refreshContent(true);
         return;
      case 2:
         value = this.value;
         screen = this.owner;
         screen.minRating = value;
         screen.refreshContent(true);
         return;
      default:
         value = this.value;
         screen = this.owner;
         screen.sortOrder = value;
         // Same field as kind 1, but the screen switches to the channel layout instead of
         // refreshing in place.
         screen.showChannelLayout();
      }
   }
}
