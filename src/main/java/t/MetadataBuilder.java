package t;

/**
 * Collects media metadata from metadata entries (Media3 MediaMetadata.Builder).
 */
public final class MetadataBuilder {
}
