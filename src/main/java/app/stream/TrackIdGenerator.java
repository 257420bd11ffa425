/*
 * Hands out track ids in fixed steps. Integer.MIN_VALUE marks that no id exists yet.
 * checkInitialized throws until generateNewId has run once.
 */
package app.stream;

/**
 * Hands out track ids for the streams of a transport stream (Media3 TsPayloadReader.TrackIdGenerator).
 */
public final class TrackIdGenerator {
    public final int firstTrackId;
    public final int trackIdIncrement;
    public int trackId = Integer.MIN_VALUE;

    public TrackIdGenerator(int firstTrackId, int trackIdIncrement) {
        this.firstTrackId = firstTrackId;
        this.trackIdIncrement = trackIdIncrement;
    }

    public void generateNewId() {
        // Example: with first id 1 and increment 2, successive calls give 1, 3, 5.
        trackId = trackId == Integer.MIN_VALUE ? firstTrackId : trackId + trackIdIncrement;
    }

    public void checkInitialized() {
        if (trackId == Integer.MIN_VALUE) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
