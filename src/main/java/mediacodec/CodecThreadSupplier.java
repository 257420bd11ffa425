/*
 * Immutable value of a track type and a kind; only kinds 0 and 1 have a meaning here.
 */
package mediacodec;

/**
 * Supplies the asynchronous codec adapter's threads for one track type: kind 0 the callback
 * thread, kind 1 the queueing thread.
 */
public final class CodecThreadSupplier {
    public final int trackType;
    public final int kind;

    public CodecThreadSupplier(int trackType, int kind) {
        this.trackType = trackType;
        this.kind = kind;
    }
}
