/*
 * Defers a task to the queue's main handler and drops it if the queue's hold for the key has
 * changed by then. Phase 0 posts a phase 1 copy of itself to mainHandler, and phase 1 does the
 * check.
 */
package app.download;

public final class DownloadRunnable implements Runnable {
    public final int phase;
    public final DownloadQueue manager;
    public final Object key;
    public final Object expected;
    public final Runnable task;

    public DownloadRunnable(DownloadQueue downloadQueue, Object key, Object expected, Runnable runnable, int phase) {
        this.phase = phase;
        this.manager = downloadQueue;
        this.key = key;
        this.expected = expected;
        this.task = runnable;
    }

    public void run() {
        switch (this.phase) {
            case 0:
                this.manager.mainHandler.post(new DownloadRunnable(this.manager, this.key, this.expected, this.task, 1));
                return;
            default:
                // Holding the queue's lock stops other code that locks the queue from swapping the
                // hold between the check and the task.
                synchronized (this.manager) {
                    // run only if the hold for this key has not been replaced meanwhile
                    if (this.manager.holds.get(this.key) == this.expected) {
                        this.task.run();
                    }
                }
                return;
        }
    }
}
