/*
 * ValueCallback that writes one settings control's value to preferences. The action code picks the
 * key and the expected value type. Codes 0 and 1 write through appPrefs, and the rest through
 * appSettings. A value of the wrong type makes the cast throw ClassCastException.
 */
package app.ui;

import java.util.Locale;

public final class PreferenceSetter implements ValueCallback {
    public final int action;
    public final SettingsPage owner;

    public PreferenceSetter(final SettingsPage page, final int method) {
        action = method;
        owner = page;
    }

    @Override
    public final void set(final Object value) {
        switch (action) {
            case 0: {
                String size = (String) value;
                // Stored lowercased with Locale.ROOT, so for example "Large" is saved as "large"
                // whatever the device language.
                owner.activity.appPrefs.saveString("cover_size", size.toLowerCase(Locale.ROOT));
                return;
            }
            case 1: {
                boolean enabled = (Boolean) value;
                owner.activity.appPrefs.prefs.edit().putBoolean("show_cover_titles", enabled).apply();
                return;
            }
            case 2: {
                String startupSection = (String) value;
                // Stored as a boolean that is true only when the value is exactly "LIVE". Any
                // other choice saves false.
                owner.activity.appSettings.prefs.edit().putBoolean("startup_home", "LIVE".equals(startupSection)).apply();
                return;
            }
            case 3: {
                boolean enabled = (Boolean) value;
                owner.activity.appSettings.prefs.edit().putBoolean("auto_play_next", enabled).apply();
                return;
            }
            default: {
                // Integer.parseInt throws NumberFormatException on non-numeric text. Parsed counts
                // are clamped to 1..100, so "250" saves 100 and "0" saves 1.
                String countText = (String) value;
                int parsedCount = Integer.parseInt(countText);
                owner.activity.appSettings.prefs.edit().putInt("recent_items_count", Math.max(1, Math.min(100, parsedCount))).apply();
            }
        }
    }
}
