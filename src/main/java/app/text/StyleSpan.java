/*
 * An immutable span of three ints, color, backgroundColor and flags, each with its own bundle key
 * from "0" to "2". Its keys restart at "0", so they only mean something inside this span's own
 * bundle.
 */
package app.text;

/**
 * Emphasis marks on a span of subtitle text (Media3 TextEmphasisSpan: mark shape, mark fill and
 * position, named color, backgroundColor and flags here).
 */
public final class StyleSpan {
    public static final String KEY_COLOR = Integer.toString(0, 36);
    public static final String KEY_BACKGROUND_COLOR = Integer.toString(1, 36);
    public static final String KEY_FLAGS = Integer.toString(2, 36);

    public final int color;
    public final int backgroundColor;
    public final int flags;

    public StyleSpan(int color, int backgroundColor, int flags) {
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.flags = flags;
    }
}
