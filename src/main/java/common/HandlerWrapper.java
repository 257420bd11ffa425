/*
 * Thin pass-through over one Handler: posted runnables run on its looper's thread, and obtained
 * messages come back wrapped in HandlerMessage with this handler as target.
 */
package common;

import android.os.Handler;

/** A Handler as the engine copies use it (Media3 HandlerWrapper). */
public final class HandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        // Returns false when the message queue is quitting and the runnable will not run.
        return handler.post(runnable);
    }

    public HandlerMessage obtainMessage(int what, int arg1, int arg2) {
        return new HandlerMessage(handler.obtainMessage(what, arg1, arg2));
    }

    public HandlerMessage obtainMessage(int what, Object obj) {
        return new HandlerMessage(handler.obtainMessage(what, obj));
    }
}
