/*
 * Runs one of two steps of restoring a settings backup, chosen by kind. Kind 0 builds and shows a
 * confirmation overlay. Kind 1, or any other value, is the overlay's Restore action: it closes the
 * overlay and starts the restore on a new thread. Both steps first check that the page's current
 * account still matches profileId, so a backup chosen for one connection is not started after the
 * user switches connections. The Restore button carries the same page, profile, backup and file
 * name into a new task with kind 1.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.accessibility.RestoreTask;
import app.backup.SettingsBackup;
import app.util.AudioUtil;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class BackupRestoreTask implements Runnable {
   /**
    * 0 shows the confirmation dialog; every other value performs the restore.
    */
   public final int kind;
   public final SettingsPage owner;
   public final String profileId;
   public final SettingsBackup backupSource;
   public final String fileName;

   public BackupRestoreTask(SettingsPage owner, String profileId, SettingsBackup backupSource, String fileName, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.profileId = profileId;
      this.backupSource = backupSource;
      this.fileName = fileName;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         SettingsPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         String profileId = this.profileId;
         // The connection can change while the file is being read, so the dialog is only built for
         // the profile the backup was picked for.
         if (page.isCurrentAccount(profileId)) {
            WorkspaceActivity context = page.hostActivity;
            LinearLayout dialog = UiStyle.verticalLayout(context);
            UiStyle.setPaddingDp(dialog, 24.0F, 24.0F, 24.0F, 20.0F);
            dialog.setBackground(UiStyle.solidRoundedDrawable(context, -15522246, 18.0F));
            dialog.addView(UiStyle.createLabel(context, "Restore backup?", 26.0F, 600, -656385));
            TextView message = UiStyle.createLabel(context, "Replace favorites, history and watch progress for " + activity.resolveConnectionTitle() + ", plus this app's settings? Downloads and sign-in details stay unchanged.", 18.0F, 400, -6573112);
            LinearLayout.LayoutParams messageParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(context, messageParams, 0.0F, 14.0F, 0.0F, 20.0F);
            dialog.addView(message, messageParams);
            ViewGroup buttonRow;
            // Phone layouts place the buttons in a FlowLayout instead of a single horizontal row.
            if (activity.isPhoneLayout()) {
               buttonRow = new FlowLayout(context);
            } else {
               buttonRow = UiStyle.horizontalRow(context);
            }

            View cancelButton = activity.createSecondaryButton("Cancel", new WorkspaceAction(activity, 0));
            AudioUtil.markFocusable(context, cancelButton);
            LinearLayout.LayoutParams cancelParams = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(context, cancelParams, 0.0F, 0.0F, 12.0F, 0.0F);
            buttonRow.addView(cancelButton, cancelParams);
            TextView restoreButton = activity.createPrimaryButton("Restore", new BackupRestoreTask(page, profileId, this.backupSource, this.fileName, 1));
            AudioUtil.markFocusable(context, restoreButton);
            buttonRow.addView(restoreButton);
            dialog.addView(buttonRow);
            activity.showOverlay(dialog, 600.0F, null);
            // Focus starts on Cancel, so pressing select right away dismisses the dialog instead
            // of replacing data.
            cancelButton.requestFocus();
         } else {
            activity.showToast("The connection changed. Open Import again for this connection.");
         }
         break;
      }
      default: {
         SettingsPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         // The overlay is popped before the account check, so the dialog closes even when the
         // restore is refused.
         activity.popOverlay();
         String profileId = this.profileId;
         if (!page.isCurrentAccount(profileId)) {
            activity.showToast("The connection changed. Open Import again for this connection.");
         } else {
            SettingsBackup backup = this.backupSource;
            String fileName = this.fileName;
            (new Thread(new RestoreTask(page, backup, fileName, 8), "galtalix-backup-restore")).start();
         }
      }
      }

   }
}
