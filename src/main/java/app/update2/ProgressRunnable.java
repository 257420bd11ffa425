/*
 * Carries one download progress report to the manager's dialog. run() applies the done and total
 * counts only while the manager is in state 3, the state step 2 sets when it shows the download
 * dialog, and a dialog exists.
 */
package app.update2;

public final class ProgressRunnable implements Runnable {
    public final UpdateManager manager;
    public final long done;
    public final long total;

    public ProgressRunnable(UpdateManager manager, long done, long total) {
        this.manager = manager;
        this.done = done;
        this.total = total;
    }

    @Override
    public final void run() {
        UpdateManager updateCheckWorker = this.manager;
        // A report that arrives after the state has moved on, for example to verifying (4), is
        // dropped, so it cannot overwrite the full bar set by step 7.
        if (updateCheckWorker.state == 3 && updateCheckWorker.dialog != null) {
            UpdateManager updateCheckWorker2 = updateCheckWorker;
            updateCheckWorker2.dialog.setProgress(this.done, this.total);
        }
    }
}
