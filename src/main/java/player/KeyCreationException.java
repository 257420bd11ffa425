/*
 * Unchecked, so it needs no throws clause, and it keeps the original failure as its cause.
 */
package player;

/**
 * A key that should always be creatable could not be created (Tink's TinkBugException).
 */
public final class KeyCreationException extends RuntimeException {
    public KeyCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
