/*
 * An immutable span holding one family string, with the bundle key "0".
 */
package app.text;

/**
 * The voice (speaker) of a span of subtitle text (Media3 VoiceSpan).
 */
public final class FontSpan {
    public static final String KEY_FAMILY = Integer.toString(0, 36);

    public final String family;

    public FontSpan(String family) {
        this.family = family;
    }
}
