package app.download;

import java.io.IOException;

/**
 * The IOException type DownloadWorker treats as a network error when classifying failures.
 */
public final class DownloadException2 extends IOException {
    public DownloadException2() {
    }

    public DownloadException2(Throwable cause) {
        super(cause);
    }
}
