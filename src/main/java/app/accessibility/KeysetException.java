/*
 * Unchecked, so it can pass through code that declares no security exceptions; the message and
 * cause are kept.
 */
package app.accessibility;

/**
 * An unexpected failure inside keyset handling (Tink TinkBugException).
 */
public final class KeysetException extends RuntimeException {
    public KeysetException(String message, Throwable cause) {
        super(message, cause);
    }
}
