/*
 * Maps an integer action code to one operation on a DownloadsPage: refresh the content, pass a
 * DownloadWorker to runSafely, move focus to the list, toggle pause and resume, open the overflow
 * menu, or ask before clearing the queue. The menu rows built for code 5 carry new ActionRunnable
 * instances with codes 1, 2 and 6. Those row actions therefore come back through this same switch,
 * and code 6 lands in the default branch.
 */
package app.ui;

import android.widget.LinearLayout;

import app.download.DownloadWorker;

/** Runs one of the downloads page's actions, chosen by index. */
public final class ActionRunnable implements Runnable {
    public final int action;
    public final DownloadsPage screen;

    public ActionRunnable(DownloadsPage screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                screen.refreshContent();
                break;
            case 1:
                screen.runSafely(new DownloadWorker(screen.downloadManager, 4));
                break;
            case 2:
                screen.runSafely(new DownloadWorker(screen.downloadManager, 5));
                break;
            case 3:
                if (screen.recyclerView.isShown()) {
                    screen.recyclerView.requestFocus();
                }
                break;
            case 4:
                // Acts as a toggle: with active downloads it pauses all, otherwise it resumes all.
                if (screen.hasActiveDownloads) {
                    screen.downloadManager.pauseAll();
                } else {
                    screen.downloadManager.resumeAll();
                }
                break;
            case 5:
                LinearLayout menu = screen.activity.createMenuContainer();
                android.view.View pause = screen.activity.addMenuRow(
                        menu, "Pause all", "pause", false, new ActionRunnable(screen, 1));
                android.view.View resume = screen.activity.addMenuRow(
                        menu, "Resume all", "play_arrow", false, new ActionRunnable(screen, 2));
                android.view.View clear = screen.activity.addMenuRow(
                        menu, "Clear queue", "delete", false, new ActionRunnable(screen, 6));
                for (android.view.View item : new android.view.View[] {pause, resume, clear}) {
                    // Pause needs active downloads, Resume needs resumable ones and Clear needs
                    // any downloads; a disabled row also stops taking focus and drops to 45%
                    // opacity.
                    boolean enabled = item == pause
                            ? screen.hasActiveDownloads
                            : item == resume
                                    ? screen.hasResumableDownloads
                                    : screen.hasDownloads;
                    item.setEnabled(enabled);
                    item.setFocusable(enabled);
                    item.setAlpha(enabled ? 1f : 0.45f);
                }
                screen.activity.showAnchoredPopup(screen.moreActionsButton, menu);
                break;
            default:
                // Reached by code 6 from the Clear queue menu row and by any other unlisted code;
                // the clearing worker goes to the confirmation dialog rather than running here.
                screen.showConfirmation("Clear queue?",
                        "Remove all entries and unfinished partial files? Completed videos stay on this device.",
                        "Clear queue", new DownloadWorker(screen.downloadManager, 2));
                break;
        }
    }
}
