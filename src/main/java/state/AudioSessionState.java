/*
 * Holds one value twice, as an app-thread copy and a background-thread copy, each paired with its
 * own handler. Both copies start from the initial value given to the constructor.
 */
package state;

/** A value kept on both the app thread and a background thread (Media3 BackgroundThreadStateHandler). */
public final class AudioSessionState {
    public final Object appHandler;
    public final Object backgroundHandler;
    public Object appValue;
    public Object backgroundValue;

    public AudioSessionState(Object appHandler, Object backgroundHandler, Object initialValue) {
        this.appHandler = appHandler;
        this.backgroundHandler = backgroundHandler;
        this.appValue = initialValue;
        this.backgroundValue = initialValue;
    }
}
