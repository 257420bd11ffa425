/*
 * Gives a mutable copy of every Cue value so one or more can be changed before a new cue is made.
 * The constructor reads all eighteen values from an existing cue, callers assign the public fields
 * directly, and build passes the current values to Cue's constructor.
 */
package app.textcue;

import android.graphics.Bitmap;
import android.text.Layout;

import app.text.Cue;

/**
 * Builds a Cue (Media3 Cue.Builder); starts from the values of an existing cue.
 */
public final class CueBuilder {
    public CharSequence text;
    public Layout.Alignment alignment;
    public Layout.Alignment multiRowAlignment;
    public Bitmap bitmap;
    public float line;
    public int lineType;
    public int lineAnchor;
    public float position;
    public int positionAnchor;
    public int textSizeType;
    public float textSize;
    public float size;
    public float bitmapHeight;
    public boolean windowColorSet;
    public int textColor;
    public int windowColor;
    public float shear;
    public int verticalType;

    /**
     * Only references are copied, so text and bitmap are the same objects the source cue holds.
     */
    public CueBuilder(Cue cue) {
        this.text = cue.text;
        this.alignment = cue.alignment;
        this.multiRowAlignment = cue.multiRowAlignment;
        this.bitmap = cue.bitmap;
        this.line = cue.line;
        this.lineType = cue.lineType;
        this.lineAnchor = cue.lineAnchor;
        this.position = cue.position;
        this.positionAnchor = cue.positionAnchor;
        this.textSizeType = cue.textSizeType;
        this.textSize = cue.textSize;
        this.size = cue.size;
        this.bitmapHeight = cue.bitmapHeight;
        this.windowColorSet = cue.windowColorSet;
        this.textColor = cue.textColor;
        this.windowColor = cue.windowColor;
        this.shear = cue.shear;
        this.verticalType = cue.verticalType;
    }

    /**
     * Each call creates a new Cue from the current fields, so one builder can produce several
     * cues, each reflecting the fields set so far.
     */
    public Cue build() {
        return new Cue(text, alignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position, positionAnchor,
                textSizeType, textSize, size, bitmapHeight, windowColorSet, textColor, windowColor, shear, verticalType);
    }
}
