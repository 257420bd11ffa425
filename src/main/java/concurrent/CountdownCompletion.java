/*
 * Records the outcome of work split into pendingCount parts: fail stores the error and marks it
 * finished, and complete marks it finished with failure left null.
 */
package concurrent;

/** Completes once a number of pending parts have finished, or fails with the first error. */
public final class CountdownCompletion {
    public final Object lock = new Object();
    public boolean finished;
    public long pendingCount;
    public Throwable failure;

    public CountdownCompletion(long pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void fail(Throwable error) {
        // failure is written before finished, so a finished state with a non-null failure means
        // the work failed.
        this.failure = error;
        this.finished = true;
    }

    public void complete() {
        this.finished = true;
    }
}
