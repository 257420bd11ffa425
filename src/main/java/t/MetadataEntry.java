/*
 * Lets one metadata entry fill a builder and expose any wrapped format and raw bytes.
 */
package t;

import app.media.Format;

/**
 * One entry of a track's metadata (Media3 Metadata.Entry).
 */
public interface MetadataEntry {
    void populateMetadata(MetadataBuilder builder);

    Format getWrappedFormat();

    byte[] getWrappedBytes();
}
