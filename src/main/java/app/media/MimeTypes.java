/*
 * Delegates to Media3's normalizeMimeType and returns its result unchanged.
 */
package app.media;

/**
 * MIME type helpers (Media3 MimeTypes).
 */
public final class MimeTypes {
    private MimeTypes() {
    }

    public static String normalize(String mimeType) {
        return androidx.media3.common.MimeTypes.normalizeMimeType(mimeType);
    }
}
