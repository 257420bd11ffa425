package app.handle;

/**
 * The key a session is counted under.
 */
public final class SessionKey {
}
