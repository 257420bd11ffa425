/*
 * Callback for NetworkMonitor, given the new state int each time it changes.
 */
package app.content;

public interface NetworkListener {
    void onStatusChanged(int state);
}
