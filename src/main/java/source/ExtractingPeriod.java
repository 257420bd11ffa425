/*
 * Stores the extractor's map and copies its duration at the same moment, so durationUs always
 * matches the latest map.
 */
package source;

import extractor.StreamMap;

/** A progressive media period that learns its seek map from the extractor (Media3 ProgressiveMediaPeriod). */
public final class ExtractingPeriod {
    public StreamMap streamMap;
    public long durationUs;

    public void handleStreamMap(StreamMap map) {
        this.streamMap = map;
        this.durationUs = map.durationUs;
    }
}
