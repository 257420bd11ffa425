package clock;

import android.os.PowerManager;

import app.common.WakeLockHolder;
import app.request.RequestBuilder;

/**
 * The wake-lock update RequestBuilder.refresh posts to the wake-lock thread when the lock is to be
 * held (Media3 WakeLockManager): the lock of the holder in the builder's client is acquired when
 * enabled and stayAwake are both set, else released.
 */
public final class RefreshCallback implements Runnable {
    public final RequestBuilder owner;
    public final boolean enabled;
    public final boolean stayAwake;

    public RefreshCallback(RequestBuilder owner, boolean enabled, boolean stayAwake) {
        this.owner = owner;
        this.enabled = enabled;
        this.stayAwake = stayAwake;
    }

    @Override
    public void run() {
        WakeLockHolder holder = (WakeLockHolder) owner.client;
        synchronized (holder) {
            update(holder, enabled, stayAwake);
        }
    }

    /** Call with the holder's lock held. */
    public static void update(WakeLockHolder holder, boolean enabled, boolean stayAwake) {
        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) holder.wakeLock;
        if (wakeLock == null) {
            return;
        }
        if (enabled && stayAwake) {
            wakeLock.acquire();
        } else {
            wakeLock.release();
        }
    }
}
