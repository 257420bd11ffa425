/*
 * Edits the dialog's hiddenIds by section title, or persists them. Modes 0 and 1 touch only
 * sections in visibleCategories, so sections filtered out of the list keep their hidden state.
 * Both modes then redraw through refreshFilter(false). Any other mode writes the ids under a key
 * per content type, closes the overlay, and then runs the optional onDone callback.
 */
package app.ui;

import app.content.HiddenSectionStore;
import app.content.LibrarySection;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;

/**
 * Runs one action of the category manager: show every listed section, hide every listed section, or
 * save the hidden sections and close.
 */
public final class HiddenSectionsTask implements Runnable {
    public final int mode;
    public final CategoryManagerDialog owner;

    public HiddenSectionsTask(CategoryManagerDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CategoryManagerDialog dialog = this.owner;
                for (LibrarySection section : (ArrayList<LibrarySection>) dialog.visibleCategories) {
                    dialog.hiddenIds.remove(section.title);
                }
                dialog.refreshFilter(false);
                return;
            }
            case 1: {
                CategoryManagerDialog dialog = this.owner;
                for (LibrarySection section : (ArrayList<LibrarySection>) dialog.visibleCategories) {
                    dialog.hiddenIds.add(section.title);
                }
                dialog.refreshFilter(false);
                return;
            }
            default: {
                CategoryManagerDialog dialog = this.owner;
                WorkspaceActivity activity = dialog.host;
                HiddenSectionStore settings = activity.appSettings;
                // The key is built from the enum name, for example "hidden_sections_MOVIE". The
                // ids are copied into a new list before writing.
                settings.writeList("hidden_sections_" + dialog.contentType.name(), new ArrayList<>(dialog.hiddenIds));
                // The overlay is popped before onDone runs, so the callback sees the dialog
                // already closed.
                activity.popOverlay();
                Runnable runnable = dialog.onDone;
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
        }
    }
}
