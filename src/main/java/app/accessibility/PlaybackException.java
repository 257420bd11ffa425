/*
 * Carries a renderer failure out of playback with what is needed to report it: the renderer's name
 * and index, the format it handled and its support level, the media period, and whether playback
 * may recover. All fields are final and set once.
 */
package app.accessibility;

import app.media.Format;

import source.MediaPeriodId;

/** A renderer failure with the renderer and format it concerns (Media3 ExoPlaybackException). */
public final class PlaybackException extends Exception {
    public final int type;
    public final int errorCode;
    public final String rendererName;
    public final int rendererIndex;
    public final Format rendererFormat;
    public final int rendererFormatSupport;
    public final MediaPeriodId mediaPeriodId;
    public final boolean isRecoverable;

    public PlaybackException(int type, Exception cause, int errorCode, String rendererName, int rendererIndex,
            Format rendererFormat, int rendererFormatSupport, MediaPeriodId mediaPeriodId, boolean isRecoverable) {
        // For example, name "audio", index 1 and code 5001 give the message "audio error, index=1,
        // code=5001".
        super(rendererName + " error, index=" + rendererIndex + ", code=" + errorCode, cause);
        this.type = type;
        this.errorCode = errorCode;
        this.rendererName = rendererName;
        this.rendererIndex = rendererIndex;
        this.rendererFormat = rendererFormat;
        this.rendererFormatSupport = rendererFormatSupport;
        this.mediaPeriodId = mediaPeriodId;
        this.isRecoverable = isRecoverable;
    }
}
