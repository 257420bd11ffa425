package app.extract;

import app.extractor.ExtractorOutput;

/**
 * The media period that receives an extractor's tracks (Media3 ProgressiveMediaPeriod); the
 * implementation is not part of the app.
 */
public abstract class ExoPlayerImpl implements ExtractorOutput {
}
