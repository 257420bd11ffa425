/*
 * Defines how an extractor asks for the output of one track.
 */
package app.extractor;

/**
 * Receives the tracks an extractor finds (Media3 ExtractorOutput).
 */
public interface ExtractorOutput {
    TrackOutput track(int id, int type);
}
