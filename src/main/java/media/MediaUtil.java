/*
 * Static helpers: getAudioManager looks up through the application context, and toUpperInvariant
 * passes null through and uppercases with Locale.US, so the device locale cannot change the
 * result.
 */
package media;

import android.content.Context;
import android.media.AudioManager;

import java.util.Locale;

/** Audio manager and text helpers. */
public final class MediaUtil {
    private MediaUtil() {
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static String toUpperInvariant(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }
}
