/*
 * A mutable holder for one untyped payload object.
 */
package app.session;

/**
 * A request carrying one payload.
 */
public final class Request {
    public Object payload;
}
