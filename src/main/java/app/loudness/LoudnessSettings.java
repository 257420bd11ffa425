/*
 * A single-method hook that receives a parameter Bundle and returns the Bundle to use in its
 * place.
 */
package app.loudness;

import android.os.Bundle;

/**
 * Adjusts the loudness parameters the platform proposes for a codec (Media3
 * LoudnessCodecController.LoudnessParameterUpdater); DEFAULT keeps them as they are.
 */
public interface LoudnessSettings {
    /**
     * Returns the same Bundle object, unchanged.
     */
    LoudnessSettings DEFAULT = parameters -> parameters;

    Bundle onLoudnessParameterUpdate(Bundle parameters);
}
