/*
 * Checked exception for decoder failures, carrying either a message and a cause or only a cause.
 */
package decoding;

/**
 * A decoder failure (Media3's DecoderException).
 */
public class DecodeException extends Exception {
    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecodeException(Throwable cause) {
        super(cause);
    }
}
