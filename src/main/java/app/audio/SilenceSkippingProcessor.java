package app.audio;

import app.audioproc.AudioProcessor;

/**
 * Skips silent stretches of PCM audio (Media3 SilenceSkippingAudioProcessor).
 */
public final class SilenceSkippingProcessor implements AudioProcessor {
}
