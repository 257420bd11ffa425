/*
 * Writes each switch change straight to the app preferences under the key given at construction.
 */
package app.prefs;

import app.ui.SettingsPage;
import app.ui.ValueCallback;

/** Saves a settings switch as the boolean app preference key (the dashboard rail toggles). */
public final class PrefToggleCallback implements ValueCallback {
    public final SettingsPage page;
    public final String key;

    public PrefToggleCallback(SettingsPage page, String key) {
        this.page = page;
        this.key = key;
    }

    @Override
    public void set(Object value) {
        // value must be a non-null Boolean; apply queues the write asynchronously, and nothing is
        // read back here.
        page.activity.appPrefs.prefs.edit().putBoolean(key, (Boolean) value).apply();
    }
}
