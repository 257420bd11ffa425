package app.common;

/** Holds the player's wake lock (Media3 WakeLockManager); the lock is a PowerManager.WakeLock. */
public final class WakeLockHolder {
    public Object wakeLock;
}
