package app.ui;

/** Hands a task to the downloads page; kind 0 also pops the overlay when the page accepts it. */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final DownloadsPage screen;
    public final Runnable task;

    public DelayedRunnable(DownloadsPage screen, Runnable task, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The overlay is popped only when runSafely reports true. Other kinds ignore the
                // result.
                if (screen.runSafely(task)) {
                    screen.activity.popOverlay();
                }
                break;
            default:
                screen.runSafely(task);
                break;
        }
    }
}
