/*
 * Switches the detail page's episode list to the mode given by enabled. Episodes are re-rendered
 * only when gridMode actually changes, so clicking the current mode does nothing.
 */
package app.ui;

import android.view.View;

public final class FlagClickListener implements View.OnClickListener {
   public final ContentDetailPage owner;
   public final boolean enabled;

   public FlagClickListener(ContentDetailPage owner, boolean enabled) {
      this.owner = owner;
      this.enabled = enabled;
   }

   @Override
   public final void onClick(View view) {
      ContentDetailPage page = this.owner;
      if (page.gridMode != this.enabled) {
         page.gridMode = this.enabled;
         page.renderEpisodes();
      }

   }
}
