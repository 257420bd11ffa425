package app.util;

/**
 * Static helpers shared by the app (connection keys, network state, focus styling ...).
 */
public final class AudioUtil {
    private AudioUtil() {
    }
}
