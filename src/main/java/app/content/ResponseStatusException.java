/*
 * Carries the numeric HTTP status of a failed reply as an IOException, so it travels through
 * ordinary I/O error handling.
 */
package app.content;

import java.io.IOException;

/**
 * A reply from the Xtream server whose HTTP status is not 2xx; errorMessage turns the status into
 * the user-facing text.
 */
public final class ResponseStatusException extends IOException {
    public final int status;

    public ResponseStatusException(int status) {
        // For example a status of 404 gives the message "HTTP 404".
        super("HTTP " + status);
        this.status = status;
    }
}
