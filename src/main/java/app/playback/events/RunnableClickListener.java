/*
 * Click listener that runs the given task. Every kind branch, the default included, does the same
 * thing, so kind has no effect on behavior. The task must be non-null, or a click throws
 * NullPointerException.
 */
package app.playback.events;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int kind;
    public final Runnable task;

    public RunnableClickListener(Runnable task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        Runnable task = this.task;
        switch (this.kind) {
            case 0:
                task.run();
                break;
            case 1:
                task.run();
                break;
            case 2:
                task.run();
                break;
            case 3:
                task.run();
                break;
            case 4:
                task.run();
                break;
            case 5:
                task.run();
                break;
            case 6:
                task.run();
                break;
            case 7:
                task.run();
                break;
            default:
                task.run();
                break;
        }
    }
}
