/*
 * An immutable subtitle cue: eighteen values are set once by the constructor, and each value has a
 * short key for its bundle form. To change a cue, buildUpon copies every value into a CueBuilder,
 * whose build passes them back through this constructor, so a cue is never altered in place.
 */
package app.text;

import android.graphics.Bitmap;
import android.text.Layout;

import app.textcue.CueBuilder;

/**
 * A subtitle cue (Media3 Cue) and the keys its bundle form uses; app.textcue.Cue is this class.
 * Unset float values are -Float.MAX_VALUE and unset int values Integer.MIN_VALUE.
 */
public final class Cue {
    /**
     * Keys are numbers written in base 36: 0 to 9 give "0" to "9", and 10 gives "a".
     */
    public static final String KEY_TEXT = Integer.toString(0, 36);
    public static final String KEY_TEXT_ALIGNMENT = Integer.toString(1, 36);
    public static final String KEY_MULTI_ROW_ALIGNMENT = Integer.toString(2, 36);
    public static final String KEY_BITMAP = Integer.toString(3, 36);
    public static final String KEY_LINE = Integer.toString(4, 36);
    public static final String KEY_LINE_TYPE = Integer.toString(5, 36);
    public static final String KEY_LINE_ANCHOR = Integer.toString(6, 36);
    public static final String KEY_POSITION = Integer.toString(7, 36);
    public static final String KEY_POSITION_ANCHOR = Integer.toString(8, 36);
    public static final String KEY_SIZE = Integer.toString(9, 36);
    /**
     * Base 36 turns 10 into "a", and later keys continue to "j" for 19.
     */
    public static final String KEY_BITMAP_HEIGHT = Integer.toString(10, 36);
    public static final String KEY_TEXT_COLOR = Integer.toString(11, 36);
    /**
     * Key numbers do not follow field order (KEY_TEXT_SIZE_TYPE is 14 while textSizeType is
     * declared before textSize and windowColor), so always refer to a key by its name.
     */
    public static final String KEY_WINDOW_COLOR_SET = Integer.toString(12, 36);
    public static final String KEY_WINDOW_COLOR = Integer.toString(13, 36);
    public static final String KEY_TEXT_SIZE_TYPE = Integer.toString(14, 36);
    public static final String KEY_TEXT_SIZE = Integer.toString(15, 36);
    public static final String KEY_SHEAR = Integer.toString(16, 36);
    public static final String KEY_SPANS = Integer.toString(17, 36);
    public static final String KEY_BITMAP_BYTES = Integer.toString(18, 36);
    /**
     * The keys are spread over three classes; the others are RubySpan, SpanCodec and StyleSpan.
     */
    public static final String KEY_VERTICAL_TYPE = Integer.toString(19, 36);

    /**
     * Every value is stored exactly as passed; the constructor checks nothing, so unset markers
     * pass through unchanged.
     */
    public final CharSequence text;
    public final Layout.Alignment alignment;
    public final Layout.Alignment multiRowAlignment;
    public final Bitmap bitmap;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final int textSizeType;
    public final float textSize;
    public final float size;
    public final float bitmapHeight;
    public final boolean windowColorSet;
    public final int textColor;
    public final int windowColor;
    public final float shear;
    public final int verticalType;

    /**
     * The parameter order must match CueBuilder.build's call exactly. Several neighbours share a
     * type (int lineType, lineAnchor; float position, then int positionAnchor), so a swap still
     * compiles.
     */
    public Cue(CharSequence text, Layout.Alignment alignment, Layout.Alignment multiRowAlignment, Bitmap bitmap,
            float line, int lineType, int lineAnchor, float position, int positionAnchor, int textSizeType,
            float textSize, float size, float bitmapHeight, boolean windowColorSet, int textColor, int windowColor,
            float shear, int verticalType) {
        this.text = text;
        this.alignment = alignment;
        this.multiRowAlignment = multiRowAlignment;
        this.bitmap = bitmap;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.textSizeType = textSizeType;
        this.textSize = textSize;
        this.size = size;
        this.bitmapHeight = bitmapHeight;
        this.windowColorSet = windowColorSet;
        this.textColor = textColor;
        this.windowColor = windowColor;
        this.shear = shear;
        this.verticalType = verticalType;
    }

    /** A builder holding every value of this cue. */
    public CueBuilder buildUpon() {
        // The builder starts with every value of this cue; only the fields changed on it differ in
        // the next build.
        return new CueBuilder(this);
    }
}
