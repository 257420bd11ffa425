/*
 * Static setup run with an activity. It only passes that activity's application context, not the
 * activity itself, to NetworkClient.resetRetries.
 */
package store;

import android.app.Activity;

import app.content.NetworkClient;

/**
 * Process-wide setup done when the workspace starts: the bundled media log is silenced and the
 * shared HTTP client is built from the application context.
 */
public final class AppEnvironment {
    private AppEnvironment() {
    }

    public static void install(Activity activity) {
        NetworkClient.resetRetries(activity.getApplicationContext());
    }
}
