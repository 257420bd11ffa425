/*
 * Receives the result of loading categories for one content type on behalf of the settings page.
 * It shows a toast on the failure path (onTypeChanged) and opens a CategoryManagerDialog with the
 * loaded items on success.
 */
package app.ui;

import app.accessibility.DispatchRunnable;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.List;

public final class CategoryLoadCallback implements ContentListener {
   public boolean loaded;
   public final SettingsPage owner;
   public final XtreamContentType contentType;

   public CategoryLoadCallback(SettingsPage owner, XtreamContentType contentType) {
      this.owner = owner;
      this.contentType = contentType;
   }

   @Override
   public final void onTypeChanged(XtreamContentType type) {
      this.owner.activity.showToast("Categories could not be loaded");
   }

   @Override
   public final void onItemsLoaded(XtreamContentType type, List items, boolean fromCache) {
      // The loaded flag makes the dialog open at most once. A second delivery of items, cached or
      // fresh, is ignored.
      if (!this.loaded) {
         this.loaded = true;
         SettingsPage page = this.owner;
         WorkspaceActivity activity = page.activity;
         DispatchRunnable callback = new DispatchRunnable(20, this);
         XtreamContentType contentType = this.contentType;
         CategoryManagerDialog dialog = new CategoryManagerDialog(activity, contentType, items, callback);
         dialog.show();
      }

   }
}
