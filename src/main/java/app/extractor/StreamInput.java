/*
 * Tracks an extractor's read position and peek offset over a data source.
 */
package app.extractor;

import app.datasource.DataSource;

/**
 * The read and peek position of an extractor over a data source (Media3 DefaultExtractorInput).
 */
public final class StreamInput {
    public final DataSource dataSource;
    /**
     * Total length of the source, fixed when the input is made.
     */
    public final long length;
    /**
     * Mutable, so reads move it forward in place.
     */
    public long position;
    /**
     * How far peeks have looked ahead of position, starting at 0.
     */
    public int peekOffset;

    public StreamInput(DataSource dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.length = length;
    }
}
