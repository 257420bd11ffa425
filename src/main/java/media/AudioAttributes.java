package media;

/** How audio is to be played (Media3 AudioAttributes). */
public final class AudioAttributes {
}
