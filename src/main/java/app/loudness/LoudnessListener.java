/*
 * Bridges the platform's loudness callback to the owner's LoudnessSettings. The Bundle the
 * settings return is handed back to the platform as the parameters to apply.
 */
package app.loudness;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

import app.core.ContentTab;

/**
 * Passes the platform's loudness updates through the owner's parameter updater (ContentTab kind 10,
 * whose secondary holds the LoudnessSettings).
 */
public final class LoudnessListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    public final ContentTab owner;

    public LoudnessListener(ContentTab owner) {
        this.owner = owner;
    }

    @Override
    public Bundle onLoudnessCodecUpdate(MediaCodec codec, Bundle parameters) {
        // The codec argument is ignored; owner.secondary must hold a LoudnessSettings, or this
        // cast throws ClassCastException.
        return ((LoudnessSettings) owner.secondary).onLoudnessParameterUpdate(parameters);
    }
}
