/*
 * Keeps two copies of one value, value for the background thread and appValue for the app thread,
 * together with the app thread's handler. Both copies start as the same initial object.
 */
package app.state;

/** A value changed on a background thread and copied to the app thread (Media3 BackgroundThreadStateHandler). */
public final class ThreadBoundValue {
    /** The app thread's handler (a common.HandlerWrapper). */
    public final Object handler;
    public Object value;
    public Object appValue;

    public ThreadBoundValue(Object handler, Object initialValue) {
        this.handler = handler;
        this.value = initialValue;
        this.appValue = initialValue;
    }
}
