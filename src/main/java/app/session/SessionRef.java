package app.session;

/**
 * A handle to one open session; used as a map key by ContentTab's session role.
 */
public final class SessionRef {
}
