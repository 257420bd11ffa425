package app.core;

/**
 * The overlay that owns a view ContentTab's role 0 hides when an error arrives.
 */
public final class ErrorOverlay {
}
