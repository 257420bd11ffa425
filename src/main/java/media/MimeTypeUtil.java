/*
 * Both methods delegate to Media3's MimeTypes, so image detection and the track type values follow
 * that library unchanged.
 */
package media;

import androidx.media3.common.MimeTypes;

/**
 * MIME type helpers, as Media3's MimeTypes gives them.
 */
public final class MimeTypeUtil {
    private MimeTypeUtil() {
    }

    public static boolean isImage(String mimeType) {
        return MimeTypes.isImage(mimeType);
    }

    /** The track type (C.TRACK_TYPE_*) of a MIME type. */
    public static int trackType(String mimeType) {
        return MimeTypes.getTrackType(mimeType);
    }
}
