/*
 * A contract for an object that reports its current items through a SessionInfo.
 */
package app.session;

/**
 * Something that exposes its current items.
 */
public interface Session {
    SessionInfo getInfo();
}
