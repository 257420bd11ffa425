/*
 * Marks a transfer that stopped by interruption rather than by a provider error.
 */
package app.download;

import java.io.IOException;

/**
 * A transfer interrupted by a pause, a replacement or a network failure. DownloadWorker treats it
 * as a network error when classifying failures.
 */
public final class DownloadInterruptedException extends IOException {
    public DownloadInterruptedException() {
    }

    /**
     * Keeping the cause lets a network failure still be told apart from a plain pause.
     */
    public DownloadInterruptedException(Throwable cause) {
        super(cause);
    }
}
