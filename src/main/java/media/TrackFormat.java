/*
 * Plain mutable holder; both tile counts stay -1 until something sets them.
 */
package media;

/**
 * The media format fields the bundled decoder copies read (Media3's Format); -1 means unset.
 */
public final class TrackFormat {
    public String sampleMimeType;
    public int tileCountHorizontal = -1;
    public int tileCountVertical = -1;
}
