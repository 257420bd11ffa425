/*
 * Builds a LoudnessCodecController for one audio session, with listener updates run directly on
 * the thread that delivers them.
 */
package app.loudness;

import android.media.LoudnessCodecController;

/**
 * Creates the platform loudness controller for an audio session (API 35).
 */
public final class LoudnessFactory {
    private LoudnessFactory() {
    }

    public static LoudnessCodecController create(int audioSessionId, LoudnessListener listener) {
        // Runnable::run acts as a direct executor, so updates never hop to another thread.
        return LoudnessCodecController.create(audioSessionId, Runnable::run, listener);
    }
}
