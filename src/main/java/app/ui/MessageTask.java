/*
 * Performs small actions for the settings page, chosen by kind. Kinds 0 and 1 show message as a
 * toast. Kind 2 shows it only while the activity is alive and, if the page is active, hides the
 * page and clears its search. Any other kind treats message as a section key: it selects that
 * section, hides the sidebar panel and rebuilds the content.
 */
package app.ui;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class MessageTask implements Runnable {
   public final int kind;
   public final SettingsPage owner;
   public final String message;

   public MessageTask(SettingsPage owner, String message, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.message = message;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         String message = this.message;
         this.owner.activity.showToast(message);
         return;
      }
      case 1: {
         String message = this.message;
         this.owner.activity.showToast(message);
         return;
      }
      case 2: {
         SettingsPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         // A finishing or destroyed activity gets neither the toast nor the page reset.
         if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.showToast(this.message);
            // An inactive page is left untouched; only the toast is shown.
            if (page.active) {
               page.onHide();
               page.onSearchCleared();
            }
         }

         return;
      }
      default: {
         String section = this.message;
         SettingsPage page = this.owner;
         page.selectedSection = section;
         page.activity.hideSidebarPanel();
         page.rebuildContent();
      }
      }
   }
}
