/*
 * Runs detail requests as a Runnable. In modes 0 and 1, run hands itself as the request to the
 * client's runOnServer and posts either the parsed reply or the exception to the LoadTask. Mode 2
 * makes no request; it only shows progress for a batch of downloads. Parsing evens out loose
 * server replies into the same MovieDetails and LibraryItem shapes. It handles alternative key
 * names, JSON nulls, roots that are not objects, and episodes grouped either by a season object or
 * in plain arrays.
 */
package app.content;

import androidx.leanback.widget.XtreamClient;

import api.ApiRequest;

import app.core.ContentTab;
import app.core.StreamUrlBuilder;
import app.dispatch.PayloadMapper;
import app.load.LoadTask;

import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches one title's details on the Xtream client's executor and hands the result or the failure
 * to the LoadTask on the main thread. Mode 0 is get_vod_info (a MovieDetails), mode 1
 * get_series_info (an ItemGroup of the info block and the episodes).
 */
public final class FetchTask implements Runnable, ApiRequest {
    /**
     * 0 and 1 choose the request and the reply shape; 2 selects the progress path and leaves api
     * and callback null.
     */
    public final int mode;
    public final XtreamClient api;
    public final LoadTask callback;
    public final ContentTab connection;
    /**
     * The vod or series id appended to the request URL.
     */
    public final int id;
    /** Mode 2 (a batch of downloads being added): the workspace, the count so far and the batch. */
    public com.galtalix.player.workspace.WorkspaceActivity activity;
    public int added;
    /**
     * Only its size is read in mode 2, as the total shown in the toast.
     */
    public ArrayList items;

    /** Mode 2: shows how far adding a batch of downloads has come, on the main thread. */
    public FetchTask(com.galtalix.player.workspace.WorkspaceActivity activity, ContentTab connection, int added, ArrayList items) {
        this.mode = 2;
        this.api = null;
        this.callback = null;
        this.connection = connection;
        this.id = 0;
        this.activity = activity;
        this.added = added;
        this.items = items;
    }

    /**
     * The request constructor: mode 0 fetches a movie, mode 1 a series.
     */
    public FetchTask(XtreamClient api, LoadTask callback, ContentTab connection, int id, int mode) {
        this.mode = mode;
        this.api = api;
        this.callback = callback;
        this.connection = connection;
        this.id = id;
    }

    @Override
    public void run() {
        switch (mode) {
            case 2:
                // Only while the batch's connection is still the signed-in one.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.connectionProfile == connection) {
                    // For example, 3 added out of 10 reads "Adding downloads… 3 of 10".
                    activity.showToast("Adding downloads… " + added + " of " + items.size());
                }
                break;
            default:
                try {
                    // Any exception, from the network or from parsing, goes to postError, so a
                    // failure reaches the callback instead of escaping the executor thread.
                    api.postResult(callback, api.runOnServer(connection, this));
                } catch (Exception e) {
                    api.postError(callback, e);
                }
                break;
        }
    }

    /** The request against one server of the connection. */
    @Override
    public Object run(StreamUrlBuilder urls, ContentTab credentials) throws Exception {
        // These two values are passed to fetchAction as the user and the password.
        String user = (String) credentials.secondary;
        String password = (String) credentials.tertiary;
        // For example, id 42 in mode 1 appends "&series_id=42" to the get_series_info action URL.
        String url = mode == 1
                ? urls.fetchAction(user, password, "get_series_info") + "&series_id=" + id
                : urls.fetchAction(user, password, "get_vod_info") + "&vod_id=" + id;
        // A malformed body throws JSONException out of this method, and run then routes it to
        // postError.
        return parseReply((String) XtreamClient.getAndParse(url, new PayloadMapper(4)));
    }

    /**
     * A reply that is not an object (some servers send [] for an unknown id) gives empty details
     * and no episodes.
     */
    public final Object parseReply(String body) throws JSONException {
        // Reading the first value accepts any JSON type; only an object is used further.
        Object value = new JSONTokener(body).nextValue();
        JSONObject root = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        JSONObject info = root.optJSONObject("info");
        MovieDetails details = parseInfo(info);
        // Movie replies stop here, while series replies go on to the runtime and the episode list.
        if (mode == 0) return details;
        String runTime = text(info, "episode_run_time");
        // A series runtime is per episode; fmtRun shows "min/ep" text as it is.
        if (details.duration.isEmpty() && runTime.matches("\\d+") && !runTime.equals("0")) details.duration = runTime + " min/ep";
        ArrayList episodes = new ArrayList();
        Object groups = root.opt("episodes");
        // Episodes arrive either keyed by season or as an array of season arrays. Array seasons
        // have no key, so their episodes rely on their own season field.
        if (groups instanceof JSONObject) {
            JSONObject bySeason = (JSONObject) groups;
            Iterator keys = bySeason.keys();
            while (keys.hasNext()) {
                String season = (String) keys.next();
                addEpisodes(episodes, bySeason.optJSONArray(season), season);
            }
        } else if (groups instanceof JSONArray) {
            JSONArray seasons = (JSONArray) groups;
            for (int i = 0; i < seasons.length(); i++) addEpisodes(episodes, seasons.optJSONArray(i), "");
        }
        return new ItemGroup(details, episodes);
    }

    /** The "info" block of either reply; a missing block gives all fields "". */
    public static MovieDetails parseInfo(JSONObject info) {
        MovieDetails details = new MovieDetails();
        if (info == null) return details;
        // Alternative keys are tried in order, so plot wins over description when both are filled.
        details.plot = text(info, "plot", "description");
        details.cast = text(info, "cast", "actors");
        details.director = text(info, "director");
        details.genre = text(info, "genre");
        details.releaseDate = text(info, "releasedate", "releaseDate", "release_date");
        details.duration = text(info, "duration");
        details.rating = text(info, "rating");
        details.coverUrl = text(info, "movie_image", "cover", "cover_big");
        JSONArray backdrops = info.optJSONArray("backdrop_path");
        // backdrop_path may be an array, in which case its first entry is used, or a plain string.
        details.backdropUrl = backdrops != null ? backdrops.optString(0, "").trim() : text(info, "backdrop_path");
        return details;
    }

    /**
     * One season's episodes, in episode_num order. Each becomes an EPISODE item whose category is
     * its season; its detail keeps the episode's image, plot and duration as a small JSON object
     * (read back by XtreamClient.episodeMeta).
     */
    public static void addEpisodes(ArrayList out, JSONArray list, String seasonKey) throws JSONException {
        // A season that is missing or is not an array adds nothing.
        if (list == null) return;
        ArrayList entries = new ArrayList();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // Entries that are not objects are dropped before sorting.
            if (entry != null) entries.add(entry);
        }
        // A missing episode_num sorts as 0, ahead of numbered episodes. Collections.sort is
        // stable, so ties keep the server's order.
        Collections.sort(entries, (a, b) -> Integer.compare(((JSONObject) a).optInt("episode_num", 0), ((JSONObject) b).optInt("episode_num", 0)));
        for (Object o : entries) {
            JSONObject entry = (JSONObject) o;
            int episodeId = toInt(text(entry, "id"));
            // Entries without a positive numeric id are skipped.
            if (episodeId <= 0) continue;
            String season = text(entry, "season");
            JSONObject info = entry.optJSONObject("info");
            // text accepts a null info, so an entry without info still yields an item with empty
            // fields.
            String image = text(info, "movie_image", "cover_big");
            String duration = text(info, "duration");
            int seconds = toInt(text(info, "duration_secs"));
            // Seconds become whole minutes only when there is no duration text. For example, 2700
            // gives "45" and 59 gives "0".
            if (duration.isEmpty() && seconds > 0) duration = String.valueOf(seconds / 60);
            JSONObject meta = new JSONObject();
            meta.put("movie_image", image);
            meta.put("plot", text(info, "plot"));
            meta.put("duration", duration);
            // added stays 0 when the field is missing or is not a whole number, since
            // parseLong("") throws.
            long added = 0L;
            try {
                added = Long.parseLong(text(entry, "added"));
            } catch (NumberFormatException ignored) {
            }
            // The entry's own season wins, and the grouping key is the fallback.
            out.add(new LibraryItem(XtreamContentType.EPISODE, text(entry, "title"), episodeId,
                    season.isEmpty() ? seasonKey : season, image, meta.toString(),
                    text(entry, "container_extension"), text(info, "rating"), added));
        }
    }

    /** The first of the keys with a value, trimmed; JSON null and a missing object give "". */
    public static String text(JSONObject object, String... keys) {
        if (object == null) return "";
        for (String key : keys) {
            // isNull is true both for a missing key and for JSON null, so the literal "null" that
            // optString returns for a null value is never used.
            if (object.isNull(key)) continue;
            String value = object.optString(key, "").trim();
            // A value made only of whitespace counts as empty, so the next key is tried.
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    public static int toInt(String value) {
        try {
            // Any input that is not a number, including "" or an out-of-range value such as
            // "3000000000", gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
