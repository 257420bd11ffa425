package app.playback.events;

/**
 * Immutable set of load timing values. Both constructors fill the same six fields, but the
 * seven-argument form takes its arguments in a different order.
 */
public final class LoadPolicy {
    public final int enabled;
    public final int maxDelayMs;
    public final int stepDelayMs;
    public final int backoffMs;
    public final int timeoutMs;
    public final boolean initialDelayMs;

    public LoadPolicy(int enabled, int maxDelayMs, int stepDelayMs, int backoffMs, int timeoutMs, boolean initialDelayMs) {
        this.enabled = enabled;
        this.maxDelayMs = maxDelayMs;
        this.stepDelayMs = stepDelayMs;
        this.backoffMs = backoffMs;
        this.timeoutMs = timeoutMs;
        this.initialDelayMs = initialDelayMs;
    }

    // The long argument is accepted but not stored.
    public LoadPolicy(int enabled, long extra, int maxDelayMs, int stepDelayMs, boolean initialDelayMs, int backoffMs, int timeoutMs) {
        this.enabled = enabled;
        this.maxDelayMs = maxDelayMs;
        this.stepDelayMs = stepDelayMs;
        this.initialDelayMs = initialDelayMs;
        this.backoffMs = backoffMs;
        this.timeoutMs = timeoutMs;
    }
}
