/*
 * Unchecked wrapper around an IOException; lastCause starts as the same exception but, unlike
 * cause, can be reassigned.
 */
package app.net;

import java.io.IOException;

public final class WrappedIOException extends RuntimeException {
	public final IOException cause;
	public IOException lastCause;

	public WrappedIOException(IOException cause) {
		super(cause);
		this.cause = cause;
		this.lastCause = cause;
	}
}
