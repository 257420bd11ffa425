/*
 * Defines a request whose series is set on the object and whose items are valid only after
 * prepare() runs.
 */
package app.dispatch;

import app.session.SessionInfo;

/**
 * A request whose items are read after prepare() has run.
 */
public abstract class SeasonClick {
    public SessionInfo series;

    public abstract void prepare();
}
