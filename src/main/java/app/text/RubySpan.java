/*
 * An immutable ruby span: its text and an int position, bundled under the base-36 keys "0" and
 * "1".
 */
package app.text;

/**
 * Ruby text over a span of subtitle text (Media3 RubySpan).
 */
public final class RubySpan {
    public static final String KEY_TEXT = Integer.toString(0, 36);
    public static final String KEY_POSITION = Integer.toString(1, 36);

    public final String text;
    public final int position;

    public RubySpan(String text, int position) {
        this.text = text;
        this.position = position;
    }
}
