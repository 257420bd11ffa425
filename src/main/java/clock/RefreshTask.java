package clock;

import app.common.WakeLockHolder;
import app.request.RequestBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The release path of RequestBuilder.refresh: run on the wake-lock thread, it clears the flag (so
 * the timeout release, PlayerEventTask 11, does nothing) and updates the lock under the holder's
 * lock.
 */
public final class RefreshTask implements Runnable {
    public final RequestBuilder owner;
    public final AtomicBoolean releaseOnTimeout;
    public final boolean enabled;
    public final boolean stayAwake;

    public RefreshTask(RequestBuilder owner, AtomicBoolean releaseOnTimeout, boolean enabled, boolean stayAwake) {
        this.owner = owner;
        this.releaseOnTimeout = releaseOnTimeout;
        this.enabled = enabled;
        this.stayAwake = stayAwake;
    }

    @Override
    public void run() {
        WakeLockHolder holder = (WakeLockHolder) owner.client;
        synchronized (holder) {
            releaseOnTimeout.set(false);
            RefreshCallback.update(holder, enabled, stayAwake);
        }
    }
}
