package app.text;

/**
 * Marks horizontal text inside vertical subtitle text (Media3 HorizontalTextInVerticalContextSpan).
 */
public final class UnderlineSpan {
}
