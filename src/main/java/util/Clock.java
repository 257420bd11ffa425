/*
 * Supplies elapsed time and handler creation. DEFAULT uses the system clock and a real Handler.
 */
package util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import common.HandlerWrapper;

/** Time and handlers for the engine copies (Media3 Clock). */
public interface Clock {
    Clock DEFAULT = new Clock() {
        @Override
        public long elapsedRealtime() {
            // Milliseconds since boot, including deep sleep, so it keeps counting while the device
            // sleeps and is not moved by wall-clock changes.
            return SystemClock.elapsedRealtime();
        }

        @Override
        public HandlerWrapper createHandler(Looper looper, Handler.Callback callback) {
            // The handler delivers messages to the callback on the given looper's thread.
            return new HandlerWrapper(new Handler(looper, callback));
        }
    };

    long elapsedRealtime();

    HandlerWrapper createHandler(Looper looper, Handler.Callback callback);
}
