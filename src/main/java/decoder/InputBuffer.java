/*
 * A sample buffer whose flags are tested bit by bit.
 */
package decoder;

/** A sample buffer with its time and flags (Media3 DecoderInputBuffer). */
public final class InputBuffer {
    public int flags;
    public long timeUs;

    public boolean hasFlag(int flag) {
        // Every bit of flag must be set: with flags 0b101, hasFlag(0b100) is true but
        // hasFlag(0b110) is false.
        return (flags & flag) == flag;
    }
}
