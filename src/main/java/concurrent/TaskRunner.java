/*
 * Keeps the executor that the runner's tasks are handed to.
 */
package concurrent;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the executor it was given.
 */
public final class TaskRunner {
    public final Executor executor;

    public TaskRunner(Executor executor) {
        this.executor = executor;
    }
}
