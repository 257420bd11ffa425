/*
 * Carries an image decode failure, with or without a message, as a decode exception.
 */
package app.install;

import decoding.DecodeException;

/**
 * An image that could not be decoded (Media3's ImageDecoderException).
 */
public final class ImageDecodeException extends DecodeException {
    public ImageDecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImageDecodeException(Throwable cause) {
        super(cause);
    }
}
