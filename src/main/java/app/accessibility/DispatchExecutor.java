/*
 * Adapts a handler to Executor so that tasks can be posted wherever an Executor is expected.
 */
package app.accessibility;

import android.os.Handler;

import common.HandlerWrapper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on a handler: kind 0 on a HandlerWrapper's handler, kind 1 on a Handler.
 */
public final class DispatchExecutor implements Executor {
    public final int kind;
    public final Object target;

    public DispatchExecutor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void execute(Runnable task) {
        // Only kind 0 expects a HandlerWrapper; every other kind treats target as a Handler, and a
        // mismatched target fails with ClassCastException on the first task.
        switch (kind) {
            case 0:
                ((HandlerWrapper) target).handler.post(task);
                break;
            default:
                ((Handler) target).post(task);
        }
    }
}
