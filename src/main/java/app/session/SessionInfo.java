/*
 * Holds a raw list of items by reference, set once in the constructor.
 */
package app.session;

import java.util.List;

/**
 * The items a session or request holds.
 */
public final class SessionInfo {
    public final List items;

    public SessionInfo(List items) {
        this.items = items;
    }
}
