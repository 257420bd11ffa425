/*
 * Wraps one android.os.Message so that it is sent at most once.
 */
package common;

import android.os.Message;

/** A message obtained from a {@link HandlerWrapper}. */
public final class HandlerMessage {
    public Message message;

    public HandlerMessage(Message message) {
        this.message = message;
    }

    public void sendToTarget() {
        message.sendToTarget();
        // The reference is cleared after sending, so each wrapper may be sent only once; a second
        // call finds message null.
        recycle();
    }

    public void recycle() {
        message = null;
    }
}
