/*
 * Tracks a library load across content types. Each type that finishes, successfully or not, is
 * removed from a shared pending set and the status text shows progress. Once no types remain, the
 * activity's loading flag, spinner, message and retry button are settled.
 */
package app.ui;

import android.view.View;

import app.core.ContentTab;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.HashSet;
import java.util.List;

public final class LibraryLoadCallback implements ContentListener {

    public final WorkspaceActivity activity;
    public final int loadId;
    public final ContentTab owner;
    public final HashSet pendingTypes;
    /**
     * A one-element array, so callers holding the same array see one shared failure total.
     */
    public final int[] failureCount;

    public LibraryLoadCallback(WorkspaceActivity activity, int loadId, ContentTab owner, HashSet pendingTypes, int[] failureCount) {
        this.activity = activity;
        this.loadId = loadId;
        this.owner = owner;
        this.pendingTypes = pendingTypes;
        this.failureCount = failureCount;
    }

    @Override  // app.ui.ContentListener
    public final void onItemsLoaded(XtreamContentType contentType, List items, boolean finished) {
        // Intermediate batches are ignored; only the final one marks the type as done.
        if(finished) {
            this.finishType(contentType, false);
        }
    }

    @Override  // app.ui.ContentListener
    public final void onTypeChanged(XtreamContentType contentType) {
        // Counted as a failure for that type.
        this.finishType(contentType, true);
    }

    public final void finishType(XtreamContentType contentType, boolean failed) {
        // Stale or duplicate calls stop here: another load generation, a changed profile, a
        // destroyed activity, or a type already removed from the set.
        if(this.loadId != this.activity.navGeneration || this.owner != this.activity.connectionProfile || this.activity.isDestroyed() || !this.pendingTypes.remove(contentType)) {
            return;
        }
        if(failed) {
            ++this.failureCount[0];
        }
        if(!this.pendingTypes.isEmpty()) {
            // Progress assumes three types in total; with two still pending it shows 1/3.
            this.activity.statusMessage.setText("Updating library\u2026 " + (3 - this.pendingTypes.size()) + "/3");
            return;
        }
        this.activity.libraryLoading = false;
        // A refresh requested in the meantime starts a new load instead of reporting this one.
        if(this.activity.refreshActive && this.activity.connectionState == 3) {
            this.activity.refreshActive = false;
            this.activity.refreshLibrary();
            return;
        }
        this.activity.loadingSpinner.setVisibility(View.GONE);
        this.activity.statusMessage.setText((this.failureCount[0] == 0 ? "Library updated" : "Could not update " + this.failureCount[0] + ' ' + (this.failureCount[0] == 1 ? "section" : "sections")));
        this.activity.retryButton.setVisibility((this.failureCount[0] == 0 ? View.GONE : View.VISIBLE));
        // Only a fully successful load schedules retryLibraryTask, after 4 seconds.
        if(this.failureCount[0] == 0) {
            this.activity.mainHandler.postDelayed(this.activity.retryLibraryTask, 4000L);
        }
    }
}
