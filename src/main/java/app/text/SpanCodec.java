/*
 * Packs one span of a cue's Spanned text into a Bundle under base-36 keys "0" to "4": its start,
 * end and flags read from the text, the caller's span type, and optionally the caller's own data
 * bundle.
 */
package app.text;

import android.os.Bundle;
import android.text.Spanned;

/**
 * Bundles one custom span of a cue's text with its range, flags and type (Media3 CustomSpanBundler).
 */
public final class SpanCodec {
    public static final String KEY_START = Integer.toString(0, 36);
    public static final String KEY_END = Integer.toString(1, 36);
    public static final String KEY_FLAGS = Integer.toString(2, 36);
    public static final String KEY_SPAN_TYPE = Integer.toString(3, 36);
    public static final String KEY_SPAN_DATA = Integer.toString(4, 36);

    private SpanCodec() {
    }

    public static Bundle encodeSpan(Spanned text, Object span, int spanType, Bundle spanData) {
        Bundle bundle = new Bundle();
        // Start, end and flags come from the text, so the span must already be attached to it;
        // Android reports -1 for a span that is not.
        bundle.putInt(KEY_START, text.getSpanStart(span));
        bundle.putInt(KEY_END, text.getSpanEnd(span));
        bundle.putInt(KEY_FLAGS, text.getSpanFlags(span));
        bundle.putInt(KEY_SPAN_TYPE, spanType);
        // With no data the key is left out entirely, so a reader must treat a missing
        // KEY_SPAN_DATA as no data.
        if (spanData != null) {
            bundle.putBundle(KEY_SPAN_DATA, spanData);
        }
        return bundle;
    }
}
