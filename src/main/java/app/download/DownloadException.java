/*
 * Carries a user-facing failure message for a download job.
 */
package app.download;

import java.io.IOException;

/**
 * A download failure whose message is shown to the user as the job's error. It is not the
 * interruption (DownloadInterruptedException), so the worker marks the job failed.
 */
public final class DownloadException extends IOException {
    public DownloadException(String message) {
        super(message);
    }
}
