/*
 * One callback object whose behaviour is chosen by kind on every call: each interface method
 * switches on kind and casts target to the type that kind expects. If a method does not handle a
 * kind, onStatusChanged, accept and set do nothing, while parse throws IllegalStateException.
 * Network state changes are handled for kinds 26 and 22, account status for 21, settings switches
 * for 24 and 23, and reply parsing for 17.
 */
package app.overlay;

/**
 * Callbacks selected by kind (one class for several small roles).
 */
public final class OverlayCallback implements app.content.NetworkListener, app.ui.ValueCallback, app.content.StreamParser {
    /**
     * Fixed at construction and the only thing that picks a branch, so a kind paired with the
     * wrong target type fails at that branch's cast with ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * This constructor leaves extra null.
     */
    public OverlayCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.extra = null;
    }

    /**
     * The argument order differs from the two-argument constructor: target, extra, then kind.
     */
    public OverlayCallback(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Network state changes. Kind 26 (target WorkspaceActivity): offline shows the status banner and
     * marks a library refresh as wanted; back online hides it and runs that refresh.
     */
    @Override
    public void onStatusChanged(int state) {
        switch (kind) {
            case 26: {
                com.galtalix.player.workspace.WorkspaceActivity activity = (com.galtalix.player.workspace.WorkspaceActivity) target;
                // The raw state is stored before any branch runs, so the activity keeps the latest
                // value, including 0.
                activity.connectionState = state;
                // Only state 1 counts as offline here; every other value hides the banner.
                if (state == 1) {
                    activity.statusBanner.setText("Offline \u00b7 Browse your saved library");
                    activity.statusBanner.setVisibility(android.view.View.VISIBLE);
                    activity.refreshActive = true;
                } else {
                    activity.statusBanner.setVisibility(android.view.View.GONE);
                    // State 0 only hides the banner; any other state that is not offline also
                    // starts the refresh when one was flagged.
                    if (state != 0 && activity.refreshActive) {
                        activity.refreshLibrary();
                    }
                }
                break;
            }
            case 22: {
                // Target PlayerOverlay (live preview): going offline during an HTTP stream shows
                // the offline error; back online after such an error restarts the stream if it is
                // still wanted.
                app.ui.PlayerOverlay overlay = (app.ui.PlayerOverlay) target;
                // Only a preview with a live player and an HTTP URL reacts; all others ignore
                // network changes.
                if (overlay.player == null || !app.playback.events.PlayerErrors.isHttpUrl(overlay.url)) {
                    break;
                }
                if (state == 1) {
                    // The offline error appears only while playback is wanted, so a preview that
                    // is not playing shows nothing.
                    if (overlay.playing) {
                        overlay.showError("No network connection. Connect to Wi-Fi or mobile data and try again.");
                    }
                } else if (state == 3 && overlay.networkError && overlay.playing) {
                    // Retries are counted from zero again before the new start.
                    overlay.retryCount = 0;
                    overlay.startPlayback();
                }
                break;
            }
            default:
                break;
        }
    }

    /** An account status result. Kind 21 (target AccountPanel): shown while the panel is open. */
    public void accept(app.content.StatusInfo status) {
        switch (kind) {
            case 21: {
                app.player.AccountPanel panel = (app.player.AccountPanel) target;
                // A result that arrives after the panel has closed is dropped instead of
                // repainting it.
                if (panel.open) {
                    panel.showAccount(status, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A settings switch value. Kind 24 (target NetworkClient): the Secure DNS switch, applied to
     * the running client at once and saved as "secure_dns".
     */
    @Override
    public void set(Object value) {
        switch (kind) {
            case 24: {
                app.content.NetworkClient client = (app.content.NetworkClient) target;
                // The value must be a non-null Boolean; null or any other type throws at this cast
                // or at unboxing.
                boolean enabled = (Boolean) value;
                // The running client changes first; apply then writes the preference
                // asynchronously.
                client.secureDns = enabled;
                client.prefs.edit().putBoolean("secure_dns", enabled).apply();
                break;
            }
            case 23: {
                // The Reduce motion switch (target HiddenSectionStore, the "ztv_settings" prefs);
                // MotionUtils.animationsEnabled reads it.
                ((app.content.HiddenSectionStore) target).prefs.edit().putBoolean("reduced_motion", (Boolean) value).apply();
                break;
            }
            default:
                break;
        }
    }

    /**
     * A reply body. Kind 17 (target the XtreamContentType): the array of get_live_streams,
     * get_vod_streams or get_series as LibraryItems. Non-objects and entries without a positive
     * stream_id / series_id are skipped; a reply that is not an array gives an empty list.
     */
    @Override
    public Object parse(java.io.InputStreamReader body) throws java.io.IOException {
        switch (kind) {
            case 17: {
                // target must be the content type; it is stored on every item and picks the
                // default extension.
                com.galtalix.player.data.XtreamContentType type = (com.galtalix.player.data.XtreamContentType) target;
                java.util.ArrayList<app.content.LibraryItem> items = new java.util.ArrayList<>();
                com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(body);
                // Lenient mode lets Gson's reader accept looser syntax than strict JSON.
                reader.setLenient(true);
                // When openRoot returns false nothing is read and the empty list is returned; when
                // it returns true, reading continues inside the array that endArray closes below.
                if (app.support.JsonHelper.openRoot(reader)) {
                    while (reader.hasNext()) {
                        // A non-object element is skipped whole, so a number or a nested array
                        // inside the array does not stop the loop.
                        if (reader.peek() != com.google.gson.stream.JsonToken.BEGIN_OBJECT) {
                            reader.skipValue();
                            continue;
                        }
                        reader.beginObject();
                        // These are the values used when a key is missing; id stays -1, so the
                        // entry is dropped unless a valid id appears.
                        String title = "";
                        int id = -1;
                        String categoryId = "";
                        String imageUrl = "";
                        String detail = "";
                        // Live streams have no container; their URLs end in .ts.
                        String extension = type == com.galtalix.player.data.XtreamContentType.LIVE ? "ts" : "";
                        String rating = "";
                        long added = 0L;
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            // Read as text ("" unless a string or number); other keys are ignored.
                            String value = app.support.JsonHelper.readStringOrDefault(reader, "");
                            switch (key) {
                                case "name":
                                    title = value;
                                    break;
                                case "stream_id":
                                case "series_id":
                                    // stream_id and series_id share one slot, and the later key
                                    // wins: "12" followed by series_id "x" ends with id -1.
                                    id = parseId(value);
                                    break;
                                case "category_id":
                                    categoryId = value;
                                    break;
                                case "stream_icon":
                                case "cover":
                                    // Whichever of stream_icon and cover comes last is used.
                                    imageUrl = value;
                                    break;
                                case "plot":
                                    detail = value;
                                    break;
                                case "container_extension":
                                    // A container_extension key replaces the default even when it
                                    // reads as "", so a live entry with a null extension gets "".
                                    extension = value;
                                    break;
                                case "rating":
                                    rating = value;
                                    break;
                                case "added":
                                case "last_modified":
                                    // added and last_modified share one field; the later key wins,
                                    // and text that does not parse gives 0.
                                    added = parseSeconds(value);
                                    break;
                                default:
                                    break;
                            }
                        }
                        reader.endObject();
                        // Example: a missing id, "0" or "-5" drops the entry; "42" keeps it.
                        if (id > 0) {
                            items.add(new app.content.LibraryItem(type, title, id, categoryId, imageUrl, detail, extension, rating, added));
                        }
                    }
                    reader.endArray();
                }
                return items;
            }
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    /**
     * Surrounding spaces are trimmed, so " 42 " gives 42; "42.0", empty text and values outside
     * the int range give -1.
     */
    private static int parseId(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Epoch seconds as the server sends them ("1700000000" or 1700000000); anything else is 0. */
    private static long parseSeconds(String value) {
        // Decimal text such as "1700000000.5", empty text and values outside the long range fall
        // back to 0.
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
