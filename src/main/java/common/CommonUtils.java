/*
 * Wraps Media3's BitmapUtil so the bundled code gets MediaParseException instead of Media3's
 * ParserException.
 */
package common;

import android.graphics.Bitmap;

import androidx.media3.common.ParserException;
import androidx.media3.datasource.BitmapUtil;

import java.io.IOException;

import media.MediaParseException;

/**
 * Media helpers of the bundled decoder copies, through the served Media3 ones.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Decodes an image, subsampled so that neither side exceeds maxDimension and turned upright
     * by its EXIF orientation (Media3's BitmapUtil.decode).
     */
    public static Bitmap decodeBitmap(byte[] data, int length, int maxDimension) throws MediaParseException, IOException {
        try {
            // Decodes only the first length bytes of data; null leaves the decode options to
            // BitmapUtil.
            return BitmapUtil.decode(data, length, null, maxDimension);
        } catch (ParserException e) {
            // The message and cause are kept; IOException passes through unwrapped.
            throw new MediaParseException(e.getMessage(), e);
        }
    }
}
