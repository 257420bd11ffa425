/*
 * Defines where an extractor sends a track's format, sample bytes and per-sample timing.
 */
package app.extractor;

import app.media.Format;
import app.util.ParsableBytes;

/**
 * Receives the format, data and sample metadata of one track (Media3 TrackOutput).
 */
public interface TrackOutput {
    void format(Format format);

    void sampleData(int length, ParsableBytes data);

    /**
     * Times are in microseconds; size and offset describe the sample's bytes.
     */
    void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
