package app.ui;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * Reports a failed backup read, but only for the newest request.
 */
public final class BackupErrorTask implements Runnable {
   public final SettingsPage owner;
   public final long requestId;

   public BackupErrorTask(SettingsPage owner, long requestId) {
      this.owner = owner;
      this.requestId = requestId;
   }

   @Override
   public final void run() {
      SettingsPage page = this.owner;
      WorkspaceActivity activity = page.activity;
      if (!page.released && !activity.isFinishing() && !activity.isDestroyed()) {
         long importGeneration = page.importGeneration;
         // A requestId that no longer matches importGeneration belongs to a superseded import, and
         // its failure is not shown.
         if (this.requestId == importGeneration) {
            activity.showToast("Could not read this backup. Choose a valid GALTALIX backup under 8 MB.");
         }

      }
   }
}
