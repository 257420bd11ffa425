/*
 * A contract for a section reader: initialize hands over the timestamp adjuster, the output and
 * the track ids, and queueSample receives each section's bytes.
 */
package app.stream;

import app.extractor.ExtractorOutput;
import app.util.ParsableBytes;
import app.util.TimestampAdjuster;

/**
 * Reads the sections of one MPEG-TS stream (Media3 SectionPayloadReader).
 */
public interface SampleSink {
    void initialize(TimestampAdjuster timestampAdjuster, ExtractorOutput output, TrackIdGenerator idGenerator);

    void queueSample(ParsableBytes data);
}
