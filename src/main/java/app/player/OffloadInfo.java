/*
 * An immutable snapshot of three offload flags, copied from the builder at construction, so later
 * changes to the builder do not affect it.
 */
package app.player;

/** Audio offload support of a format, as built by {@link OffloadBuilder}. */
public final class OffloadInfo {
    public final boolean formatSupportedForOffload;
    public final boolean secondaryGapless;
    public final boolean secondarySpeedChange;

    public OffloadInfo(OffloadBuilder builder) {
        this.formatSupportedForOffload = builder.formatSupportedForOffload;
        this.secondaryGapless = builder.secondaryGapless;
        this.secondarySpeedChange = builder.secondarySpeedChange;
    }
}
