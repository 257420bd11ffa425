/*
 * Serves several roles chosen by the final type field; each constructor stores its inputs in the
 * shared Object fields url, method, headers, body, tags and idRequirement, with a meaning specific
 * to that role. Type 4 backs up and restores favorites, history, watch progress and preferences:
 * exportBackup writes version 1 JSON, parseBackup validates such text, and importBackup validates
 * it, checks the active connection, then overwrites the stores. Type 0 is a key record built
 * through create. Type 1 is an HTTP request that createRequest turns back into a builder and
 * toString prints. Type 2 tracks playback periods through removeSection and addTrackedItem, while
 * types 3 and 5 only store their inputs. Instance methods cast the shared fields to their own
 * role's types and expect an object of that role.
 */
package app.backup;

import app.util.AudioUtil;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import builders.MapBuilder;

import codec.CodecInfo;

import collect.ListCursor;
import collect.ResultArray;
import collect.ReadOnlyList;
import collect.ReadOnlyMap;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import concurrent.TaskRunner;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import http.RequestBuilder;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import media.TrackFormat;

import app.util.SortComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.accessibility.PlayerController;

import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.OutputPrefixType;

import shared.Constants;

import source.PeriodId;

import app.content.HiddenSectionStore;
import app.content.LibraryItem;
import app.content.WatchProgress;
import app.content.WatchStore;

import tasks.TaskDefaults;

import kotlin.Pair;

import app.core.ContentTab;

public final class SettingsBackup {
    public final int type;
    public Object body;
    public Object idRequirement;
    public Object method;
    public Object tags;
    public Object url;
    
    public Object headers;

    /** Key role: the type URL, the serialized key value (ByteString) and the output prefix type. */
    public Object typeUrl, value, prefixType;
    
    /**
     * Backup role: url holds the application context and method the connection key read at
     * construction, which importBackup later compares with the current key. headers, body and tags
     * are the favorites, history and progress stores, and idRequirement is the settings store.
     */
    public SettingsBackup(WorkspaceActivity activity) {
        this.type = 4;
        Context applicationContext = activity.getApplicationContext();
        this.url = applicationContext;
        this.method = AudioUtil.connectionKey(applicationContext);
        this.headers = new WatchStore(activity);
        this.body = new WatchStore(activity, 2);
        this.tags = new WatchStore(activity, 0);
        this.idRequirement = new HiddenSectionStore(activity);
    }
    
    /**
     * Key role. url holds the type URL as bytes for parser lookup, and typeUrl keeps the string
     * form.
     */
    public SettingsBackup(String typeUrl, ByteString value, KeyMaterialType keyData, OutputPrefixType outputPrefixType, Integer idRequirement) {
        this.type = 0;
        this.typeUrl = typeUrl;
        this.url = KeyTypeUrls.toBytes(typeUrl);
        this.value = value;
        this.body = keyData;
        this.prefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }
    
    /**
     * Request role: createRequest and toString read these fields back with exactly these types.
     */
    public SettingsBackup(HttpUrl url, String method, Headers headers, RequestBody body, Map map) {
        this.type = 1;
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.tags = map;
    }
    
    /**
     * Period-tracking role: method holds the given period, url starts as an empty queue, and
     * headers starts as an empty period-to-timeline map that removeSection replaces.
     */
    public SettingsBackup(Timeline.Period period) {
        this.type = 2;
        this.method = period;
        ListCursor emptyCursor = ReadOnlyList.EMPTY_CURSOR;
        this.url = ResultArray.EMPTY;
        this.headers = ReadOnlyMap.EMPTY;
    }
    
    /**
     * Task role: url holds the runner and idRequirement the shared TaskDefaults instance.
     */
    public SettingsBackup(TaskRunner taskRunner) {
        this.type = 5;
        this.url = taskRunner;
        this.idRequirement = TaskDefaults.INSTANCE;
    }
    
    /**
     * Codec role: stores the codec, formats, output surface, crypto session and variant holder; no
     * method here reads them back.
     */
    public SettingsBackup(CodecInfo codecInfo, MediaFormat mediaFormat, TrackFormat format, Surface surface, MediaCrypto crypto, ContentTab variantHolder) {
        this.type = 3;
        this.method = codecInfo;
        this.url = mediaFormat;
        this.headers = format;
        this.body = surface;
        this.tags = crypto;
        this.idRequirement = variantHolder;
    }
    

    /**
     * A RAW output prefix must come with no id requirement and every other prefix type with one.
     * For example, RAW with id 5 throws GeneralSecurityException, and so does a non-RAW type with
     * null.
     */
    public static SettingsBackup create(String typeUrl, ByteString value, KeyMaterialType keyData, OutputPrefixType outputPrefixType, Integer idRequirement) throws GeneralSecurityException {
        if(outputPrefixType == OutputPrefixType.RAW) {
            if(idRequirement != null) {
                throw new GeneralSecurityException("Keys with output prefix type raw should not have an id requirement.");
            }
            return new SettingsBackup(typeUrl, value, keyData, outputPrefixType, idRequirement);
        }
        if(idRequirement == null) {
            throw new GeneralSecurityException("Keys with output prefix type different from raw should have an id requirement.");
        }
        return new SettingsBackup(typeUrl, value, keyData, outputPrefixType, idRequirement);
    }
    
    /**
     * Finds the tracked item that matches the player's current state: the current period uid plus,
     * during an ad, the ad group and ad index, or, during content, the next ad group after the
     * content position. Queue items are tried in order and the first match wins. playlistItem is
     * tried only when the queue is empty. Null means nothing matched.
     */
    public static PeriodId findCurrentItem(Player controller, ReadOnlyList itemQueue, PeriodId playlistItem, Timeline.Period window) {
        Object item;
        Timeline timeline = ((PlayerController) controller).getCurrentTimeline();
        int index = ((PlayerController) controller).getCurrentPeriodIndex();
        // An empty timeline leaves the current period uid null.
        if(timeline.isEmpty()) {
            item = null;
        }
        else {
            item = timeline.getUidOfPeriod(index);
        }
        // Stays -1 while an ad plays or when the timeline is empty.
        int nextAdGroupIndex = -1;
        if(!((PlayerController) controller).isPlayingAd() && !timeline.isEmpty()) {
            // The receiver getPeriod(index, window, false) is evaluated before the argument, so
            // window is filled for this period before positionInWindowUs is read. Subtracting it
            // turns the window-relative content position, converted to microseconds, into a
            // period-relative position.
            nextAdGroupIndex = timeline.getPeriod(index, window, false).getAdGroupIndexAfterPositionUs(Constants.toMicros(((PlayerController) controller).getContentPosition()) - window.positionInWindowUs);
        }
        for(int i = 0; i < itemQueue.size(); ++i) {
            PeriodId item1 = (PeriodId)itemQueue.get(i);
            if(SettingsBackup.matchesItem(item1, item, ((PlayerController) controller).isPlayingAd(), ((PlayerController) controller).getCurrentAdGroupIndex(), ((PlayerController) controller).getCurrentAdIndexInAdGroup(), nextAdGroupIndex)) {
                return item1;
            }
        }
        if(itemQueue.isEmpty() && playlistItem != null && SettingsBackup.matchesItem(playlistItem, item, ((PlayerController) controller).isPlayingAd(), ((PlayerController) controller).getCurrentAdGroupIndex(), ((PlayerController) controller).getCurrentAdIndexInAdGroup(), nextAdGroupIndex)) {
            return playlistItem;
        }
        return null;
    }
    
    /**
     * Requires the same period uid. During an ad, the item's ad group and ad index must equal the
     * playing ones. During content, the item must have adGroupIndex -1 and the same next ad group
     * index. For example, content with next ad group 2 matches an item with adGroupIndex -1 and
     * nextAdGroupIndex 2, but not one with nextAdGroupIndex 1.
     */
    public static boolean matchesItem(PeriodId playlistItem, Object currentItemId, boolean isPlayingAd, int adGroupIndex, int adIndexInAdGroup, int nextAdGroupIndex) {
        boolean equals = playlistItem.periodUid.equals(currentItemId);
        if(!equals) {
            return false;
        }
        return isPlayingAd && playlistItem.adGroupIndex == adGroupIndex && playlistItem.adIndexInAdGroup == adIndexInAdGroup
                || !isPlayingAd && playlistItem.adGroupIndex == -1 && playlistItem.nextAdGroupIndex == nextAdGroupIndex;
    }
    
    /**
     * Maps the item to the given timeline when that timeline still contains its period. Otherwise
     * it reuses the timeline stored for the item in headers, and drops the item when there is
     * none. A null item adds nothing.
     */
    public void addTrackedItem(MapBuilder listener, PeriodId item, Timeline timeline) {
        if(item != null) {
            if(timeline.getIndexOfPeriod(item.periodUid) != -1) {
                listener.put(item, timeline);
                return;
            }
            // Fall back to the timeline recorded for this item earlier.
            Timeline previous = (Timeline)((ReadOnlyMap)this.headers).get(item);
            if(previous != null) {
                listener.put(item, previous);
            }
        }
    }
    
    /**
     * Builds the version 1 document that parseBackup accepts: favorites and history arrays for
     * each content type, the stored progress objects, and a settings object in which missing
     * preferences are written with defaults.
     */
    public String exportBackup() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("version", 1);
        JSONObject favorites = new JSONObject();
        JSONObject history = new JSONObject();
        // Every content type gets a key, even with an empty list, because parseBackup requires an
        // array for each type name.
        for(XtreamContentType xtreamContentType : XtreamContentType.values()) {
            favorites.put(xtreamContentType.name(), SettingsBackup.toJsonArray(((WatchStore)this.headers).readEntries(xtreamContentType)));
            history.put(xtreamContentType.name(), SettingsBackup.toJsonArray(((WatchStore)this.body).readEntries(xtreamContentType)));
        }
        root.put("favorites", favorites);
        root.put("history", history);
        JSONArray progress = new JSONArray();
        ArrayList progressItems = ((WatchStore) this.tags).readProgressEntries();
        // Progress entries are copied as the stored JSON objects; each must already be a
        // JSONObject, or the cast fails.
        for(Object item : progressItems) {
            progress.put((JSONObject) item);
        }
        root.put("progress", progress);
        JSONObject settings = new JSONObject();
        settings.put("startupHome", ((HiddenSectionStore)this.idRequirement).prefs.getBoolean("startup_home", true));
        settings.put("videoPreviewsEnabled", ((HiddenSectionStore)this.idRequirement).prefs.getBoolean("video_previews_enabled", true));
        settings.put("autoPlayNextEpisode", ((HiddenSectionStore)this.idRequirement).prefs.getBoolean("auto_play_next", true));
        settings.put("reducedMotion", ((HiddenSectionStore)this.idRequirement).prefs.getBoolean("reduced_motion", false));
        settings.put("highContrastFocus", ((HiddenSectionStore)this.idRequirement).prefs.getBoolean("high_contrast_focus", true));
        settings.put("playbackQuality", ((HiddenSectionStore)this.idRequirement).prefs.getString("playback_quality", "Auto"));
        settings.put("aspectRatio", ((HiddenSectionStore)this.idRequirement).prefs.getString("aspect_ratio", "Fit"));
        // Clamped to 1..100, as on import: a stored 250 is written as 100, and a stored 0 as 1.
        settings.put("recentChannelsCount", Math.max(1, Math.min(100, ((HiddenSectionStore)this.idRequirement).prefs.getInt("recent_items_count", 15))));
        settings.put("dimUpcomingProgram", ((HiddenSectionStore)this.idRequirement).prefs.getBoolean("dim_upcoming_program", true));
        ArrayList order = ((HiddenSectionStore)this.idRequirement).readList("detail_button_order");
        // An empty stored order is exported as a copy of HiddenSectionStore.defaultSections.
        settings.put("detailButtonOrder", new JSONArray(order.isEmpty() ? new ArrayList(HiddenSectionStore.defaultSections) : order));
        // The LinkedHashSet drops duplicate hidden buttons and keeps them in first-seen order.
        settings.put("hiddenDetailButtons", new JSONArray(new LinkedHashSet(((HiddenSectionStore)this.idRequirement).readList("detail_hidden_buttons"))));
        JSONObject hiddenSections = new JSONObject();
        for(XtreamContentType xtreamContentType : XtreamContentType.values()) {
            hiddenSections.put(xtreamContentType.name(), new JSONArray(((HiddenSectionStore)this.idRequirement).hiddenSections(xtreamContentType)));
        }
        settings.put("hiddenSections", hiddenSections);
        root.put("settings", settings);
        // Indented by two spaces per level.
        return root.toString(2);
    }
    
    /**
     * Rebuilds an editable RequestBuilder from a request-role instance. Tags go into a new
     * LinkedHashMap and headers into a new Headers builder, so editing the builder's tag map or
     * headers leaves this object's own unchanged.
     */
    public RequestBuilder createRequest() {
        RequestBuilder builder;
        builder = new RequestBuilder(false);
        builder.tags = new LinkedHashMap<>();
        builder.url = (HttpUrl)this.url;
        builder.method = (String)this.method;
        builder.body = (RequestBody)this.body;
        Map tags;
        tags = (Map)this.tags;
        if(tags.isEmpty()) {
            builder.tags = new LinkedHashMap<>();
        }
        else {
            builder.tags = new LinkedHashMap<>(tags);
        }
        builder.headers = ((Headers)this.headers).newBuilder();
        return builder;
    }
    
    /**
     * Validates backup text without writing anything and returns the parsed root. A missing or
     * mistyped field throws JSONException; the checks here throw IllegalArgumentException.
     */
    public static JSONObject parseBackup(String input) throws JSONException {
        // Text longer than 8388608 characters is refused before parsing.
        if(input.length() > 8388608) {
            throw new IllegalArgumentException("Invalid backup size.");
        }
        JSONObject root = new JSONObject(input);
        if(root.getInt("version") != 1) {
            throw new IllegalArgumentException("Unsupported backup version.");
        }
        // favorites and history must be objects that hold an array for every content type name.
        JSONObject favorites = root.getJSONObject("favorites");
        JSONObject history = root.getJSONObject("history");
        // Only checks that settings exists as an object; its contents are not validated here.
        root.getJSONObject("settings");
        for(XtreamContentType xtreamContentType : XtreamContentType.values()) {
            SettingsBackup.validateLibraryItems(favorites.getJSONArray(xtreamContentType.name()));
            SettingsBackup.validateLibraryItems(history.getJSONArray(xtreamContentType.name()));
        }
        JSONArray progress = root.getJSONArray("progress");
        SettingsBackup.validateLibraryItems(progress);
        // Each progress entry's key must be its type name, an underscore and its id, so for type
        // name T and id 42 the key must be T_42. An unknown type name makes valueOf throw
        // IllegalArgumentException.
        for(int i = 0; i < progress.length(); ++i) {
            JSONObject item = progress.getJSONObject(i);
            XtreamContentType xtreamContentType = XtreamContentType.valueOf(item.getString("type"));
            String key = item.getString("key");
            StringBuilder sb = new StringBuilder();
            sb.append(xtreamContentType.name());
            sb.append("_");
            sb.append(item.getInt("id"));
            if(!key.equals(sb.toString())) {
                throw new IllegalArgumentException("Invalid watch progress.");
            }
        }
        return root;
    }
    
    /**
     * Replaces favorites, history, progress and settings with the backup's contents. All of
     * parseBackup's validation runs first and the connection check follows, so a rejected backup
     * writes nothing.
     */
    public void importBackup(String backup) throws JSONException {
        JSONObject root = SettingsBackup.parseBackup(backup);
        // Refuses to import while signed out, or when the connection key stored at construction no
        // longer matches the current one, so data is not written under a different connection.
        if("signed-out".equals((String) this.method) || !((String)this.method).equals(AudioUtil.connectionKey((Context)this.url))) {
            throw new IllegalStateException("The active connection changed.");
        }
        JSONObject favorites = root.optJSONObject("favorites");
        JSONObject history = root.optJSONObject("history");
        // Each content type's favorites and history lists are replaced, not merged; parseBackup
        // has already required an array for every type.
        for(XtreamContentType xtreamContentType : XtreamContentType.values()) {
            if(favorites != null) {
                ((WatchStore)this.headers).saveFavorites(xtreamContentType, SettingsBackup.parseItems(xtreamContentType, favorites.optJSONArray(xtreamContentType.name())));
            }
            if(history != null) {
                ((WatchStore)this.body).saveHistory(xtreamContentType, SettingsBackup.parseItems(xtreamContentType, history.optJSONArray(xtreamContentType.name())));
            }
        }
        JSONArray progress = root.optJSONArray("progress");
        if(progress != null) {
            ArrayList items = new ArrayList();
            for(int i = 0; i < progress.length(); ++i) {
                // Non-object entries are skipped.
                JSONObject item = progress.optJSONObject(i);
                if(item != null) {
                    items.add(item);
                }
            }
            WatchStore progressStore = (WatchStore)this.tags;
            ArrayList entries = new ArrayList();
            for(Object object : items) {
                JSONObject item = (JSONObject)object;
                // Entries that WatchStore.parseProgress returns null for are dropped. Each
                // accepted entry is copied, and its key, position, duration, updatedAt and
                // completed fields are overwritten with the parsed values, so the stored key comes
                // from entryKey rather than from the backup text.
                WatchProgress watchProgress = WatchStore.parseProgress(item);
                if(watchProgress == null) {
                    continue;
                }
                try {
                    JSONObject entry = new JSONObject(item.toString());
                    LibraryItem libraryItem = watchProgress.item;
                    entry.put("key", WatchStore.entryKey(libraryItem.type, libraryItem.id));
                    entry.put("position", watchProgress.position);
                    entry.put("duration", watchProgress.duration);
                    entry.put("updatedAt", watchProgress.updatedAt);
                    entry.put("completed", watchProgress.completed);
                    entries.add(entry);
                }
                catch(Exception e) {
                    // Entries that cannot be rebuilt are skipped.
                }
            }
            // Sorting happens before de-duplication, so for a repeated key the entry that sorts
            // first is the one kept.
            Collections.sort(entries, new SortComparator(9));
            // Keep one entry per key, at most 40.
            ArrayList kept = new ArrayList();
            HashSet seenKeys = new HashSet();
            for(Object object : entries) {
                JSONObject entry = (JSONObject)object;
                if(seenKeys.add(entry.optString("key"))) {
                    kept.add(entry);
                }
                // The size check follows the add, so the loop stops as soon as the 40th distinct
                // entry is kept. For example, 55 entries with 50 distinct keys keep the first 40
                // distinct ones.
                if(kept.size() == 40) {
                    break;
                }
            }
            // Written under WatchStore.lock so it does not interleave with other writers holding
            // that lock.
            synchronized(WatchStore.lock) {
                progressStore.saveProgressEntries(kept);
            }
        }
        JSONObject settings = root.optJSONObject("settings");
        // Each preference is written in its own edit and apply. Missing fields fall back to fixed
        // defaults, except reducedMotion, which falls back to the currently stored value, so an
        // absent field leaves it unchanged.
        if(settings != null) {
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putBoolean("startup_home", settings.optBoolean("startupHome", true)).apply();
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putBoolean("video_previews_enabled", settings.optBoolean("videoPreviewsEnabled", true)).apply();
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putBoolean("auto_play_next", settings.optBoolean("autoPlayNextEpisode", true)).apply();
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putBoolean("reduced_motion", settings.optBoolean("reducedMotion", ((HiddenSectionStore)this.idRequirement).prefs.getBoolean("reduced_motion", false))).apply();
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putBoolean("high_contrast_focus", settings.optBoolean("highContrastFocus", true)).apply();
            // Quality and aspect values are trimmed, and a blank value falls back to Auto or Fit;
            // for example, " 720p " is stored as 720p.
            String quality = settings.optString("playbackQuality", "Auto");
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putString("playback_quality", quality != null && !quality.trim().isEmpty() ? quality.trim() : "Auto").apply();
            String aspect = settings.optString("aspectRatio", "Fit");
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putString("aspect_ratio", aspect != null && !aspect.trim().isEmpty() ? aspect.trim() : "Fit").apply();
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putInt("recent_items_count", Math.max(1, Math.min(100, settings.optInt("recentChannelsCount", 15)))).apply();
            ((HiddenSectionStore)this.idRequirement).prefs.edit().putBoolean("dim_upcoming_program", settings.optBoolean("dimUpcomingProgram", true)).apply();
            // A missing order array writes an empty list, which exportBackup later reports as the
            // default order.
            JSONArray orderArray = settings.optJSONArray("detailButtonOrder");
            ArrayList order = new ArrayList();
            if(orderArray != null) {
                for(int i = 0; i < orderArray.length(); ++i) {
                    String value = orderArray.optString(i, null);
                    if(value != null) {
                        order.add(value);
                    }
                }
            }
            ((HiddenSectionStore)this.idRequirement).writeList("detail_button_order", order);
            JSONArray hiddenArray = settings.optJSONArray("hiddenDetailButtons");
            ArrayList hiddenButtons = new ArrayList();
            if(hiddenArray != null) {
                for(int i = 0; i < hiddenArray.length(); ++i) {
                    String value = hiddenArray.optString(i, null);
                    if(value != null) {
                        hiddenButtons.add(value);
                    }
                }
            }
            // Duplicates are removed in first-seen order before PLAY is taken out.
            LinkedHashSet uniqueHidden = new LinkedHashSet(hiddenButtons);
            Set allowedHidden = new LinkedHashSet(uniqueHidden);
            // The play button can never be hidden.
            allowedHidden.remove("PLAY");
            ((HiddenSectionStore)this.idRequirement).writeList("detail_hidden_buttons", new ArrayList(allowedHidden));
            // Hidden sections change only when the backup has this object. In that case every
            // content type is rewritten, and a missing array clears that type's list.
            JSONObject hiddenSections = settings.optJSONObject("hiddenSections");
            if(hiddenSections != null) {
                for(XtreamContentType xtreamContentType : XtreamContentType.values()) {
                    JSONArray sectionArray = hiddenSections.optJSONArray(xtreamContentType.name());
                    ArrayList sections = new ArrayList();
                    if(sectionArray != null) {
                        for(int i = 0; i < sectionArray.length(); ++i) {
                            String value = sectionArray.optString(i, null);
                            if(value != null) {
                                sections.add(value);
                            }
                        }
                    }
                    ((HiddenSectionStore)this.idRequirement).writeList("hidden_sections_" + xtreamContentType.name(), new ArrayList(new LinkedHashSet(sections)));
                }
            }
        }
    }
    
    /**
     * Turns backup rows into LibraryItems of the given type. A null array yields an empty list,
     * and non-object rows are skipped. Missing fields take defaults: title Untitled, id -1, empty
     * strings, and extension mp4.
     */
    public static ArrayList parseItems(XtreamContentType type, JSONArray array) {
        ArrayList items = new ArrayList();
        if(array == null) {
            return items;
        }
        for(int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if(item != null) {
                items.add(new LibraryItem(type, item.optString("title", "Untitled"), item.optInt("id", -1), item.optString("categoryId", ""), item.optString("imageUrl", ""), item.optString("detail", ""), item.optString("ext", "mp4")));
            }
        }
        return items;
    }
    
    /**
     * Rebuilds the headers map of tracked items to timelines against sequenceNumber. With a
     * non-empty queue in url, every queued item is tracked, plus body when it is not queued.
     * Otherwise tags, idRequirement and body are tracked, each skipped when it equals one already
     * added. addTrackedItem falls back to the old headers map, which stays in place until the
     * assignment at the end.
     */
    public void removeSection(Timeline sequenceNumber) {
        MapBuilder builder = new MapBuilder(4);
        if(!((ReadOnlyList)this.url).isEmpty()) {
            int i = 0;
            while(i < ((ReadOnlyList)this.url).size()) {
                PeriodId item = (PeriodId)((ReadOnlyList)this.url).get(i);
                this.addTrackedItem(builder, item, sequenceNumber);
                ++i;
            }
            if(!((ReadOnlyList)this.url).contains((PeriodId)this.body)) {
                this.addTrackedItem(builder, (PeriodId)this.body, sequenceNumber);
            }
        }
        else {
            this.addTrackedItem(builder, (PeriodId)this.tags, sequenceNumber);
            if(!Objects.equals((PeriodId)this.idRequirement, (PeriodId)this.tags)) {
                this.addTrackedItem(builder, (PeriodId)this.idRequirement, sequenceNumber);
            }
            if(!Objects.equals((PeriodId)this.body, (PeriodId)this.tags) && !Objects.equals((PeriodId)this.body, (PeriodId)this.idRequirement)) {
                this.addTrackedItem(builder, (PeriodId)this.body, sequenceNumber);
            }
        }
        this.headers = builder.build(true);
    }
    
    @Override
    public String toString() {
        // Only the request role has a custom form, such as Request{method=GET, url=...,
        // headers=[a:1, b:2]}; the other roles use Object.toString.
        switch(this.type) {
            case 1: {
                Map tags = (Map)this.tags;
                StringBuilder stringBuilder = new StringBuilder("Request{method=");
                stringBuilder.append((String)this.method);
                stringBuilder.append(", url=");
                stringBuilder.append((HttpUrl)this.url);
                int size = ((Headers)this.headers).size();
                if(size != 0) {
                    stringBuilder.append(", headers=[");
                    Iterator iterator = ((Headers)this.headers).iterator();
                    int i = 0;
                    while(true) {
                        if(iterator.hasNext()) {
                            Object object0 = iterator.next();
                            int next = i + 1;
                            // Guards the counter against wrapping past Integer.MAX_VALUE to a
                            // negative index.
                            if(i < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            String name = (String)((Pair)object0).getFirst();
                            String value = (String)((Pair)object0).getSecond();
                            if(i > 0) {
                                stringBuilder.append(", ");
                            }
                            stringBuilder.append(name);
                            stringBuilder.append(':');
                            stringBuilder.append(value);
                            i = next;
                        }
                        else {
                            break;
                        }
                    }
                    stringBuilder.append(']');
                }
                // Tags are appended only when present, using the map's own toString.
                if(!tags.isEmpty()) {
                    stringBuilder.append(", tags=");
                    stringBuilder.append(tags);
                }
                stringBuilder.append('}');
                String s = stringBuilder.toString();
                return s;
            }
            default: {
                return super.toString();
            }
        }
    }
    
    /**
     * Every row must be a JSON object with a positive id and a title. An id of 0 or below throws
     * IllegalArgumentException, while a missing id or title throws JSONException.
     */
    public static void validateLibraryItems(JSONArray rows) throws JSONException {
        for(int i = 0; i < rows.length(); ++i) {
            JSONObject item = rows.getJSONObject(i);
            if(item.getInt("id") <= 0) {
                throw new IllegalArgumentException("Invalid library item.");
            }
            item.getString("title");
        }
    }
    
    /**
     * Writes the six LibraryItem fields that parseItems reads back. The content type is not stored
     * per row, because the key of the enclosing object names it.
     */
    public static JSONArray toJsonArray(ArrayList list) throws JSONException {
        JSONArray rows = new JSONArray();
        for(Object object : list) {
            LibraryItem item = (LibraryItem)object;
            JSONObject row = new JSONObject();
            row.put("title", item.title);
            row.put("id", item.id);
            row.put("categoryId", item.categoryId);
            row.put("imageUrl", item.imageUrl);
            row.put("detail", item.detail);
            row.put("ext", item.extension);
            rows.put(row);
        }
        return rows;
    }
}
