/*
 * Base for decoders with fixed buffer pools. The constructor fills the caller's input and output
 * arrays through the factory methods and keeps them as the pools. Subclasses supply decode and
 * turn unexpected errors into DecodeException.
 */
package decoding;

/**
 * A decoder with fixed pools of input and output buffers (Media3's SimpleDecoder). The pools are
 * filled by the subclass's factory methods; a released output is cleared for reuse.
 */
public abstract class BufferedDecoder {
    public final InputBuffer[] availableInputBuffers;
    public final OutputBuffer[] availableOutputBuffers;

    protected BufferedDecoder(InputBuffer[] inputBuffers, OutputBuffer[] outputBuffers) {
        // The arrays passed in are filled in place and kept as the pools, not copied.
        availableInputBuffers = inputBuffers;
        availableOutputBuffers = outputBuffers;
        // The factory methods run inside this constructor, before the subclass constructor body,
        // so they cannot rely on subclass fields being set.
        for (int i = 0; i < inputBuffers.length; i++) {
            inputBuffers[i] = createInputBuffer();
        }
        for (int i = 0; i < outputBuffers.length; i++) {
            outputBuffers[i] = createOutputBuffer();
        }
    }

    public abstract InputBuffer createInputBuffer();

    public abstract OutputBuffer createOutputBuffer();

    /** Decodes input into output; returns the failure, or null on success. */
    public abstract DecodeException decode(InputBuffer input, OutputBuffer output, boolean reset);

    public abstract DecodeException createUnexpectedDecodeException(Throwable error);

    /** Clears the buffer so that it can take the next output. */
    public void releaseOutputBuffer(OutputBuffer buffer) {
        // Only clears the buffer; nothing here puts it back into availableOutputBuffers.
        buffer.clear();
    }
}
