/*
 * Persists per-profile favorites, recently viewed history and playback progress as JSON arrays in
 * SharedPreferences files whose names end with the profile key. The Activity constructor opens the
 * history file for mode 2 and the progress file otherwise, while the WorkspaceActivity constructor
 * opens favorites. Favorites and history are stored per content type under fav_ and history_ keys.
 * Progress is one mixed list under progress, newest first, keyed by type and id. Progress
 * read-modify-write runs under a static lock shared by all instances; favorites and history
 * updates are not locked.
 */
package app.content;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AudioUtil;

public final class WatchStore {
   /**
    * Static, so every instance and every progress file is guarded by one monitor; saveProgress and
    * the mode 0 branch of removeEntry take it.
    */
   public static final Object lock = new Object();
   // 0 = progress, 1 = favorites, 2 = history
   public final int mode;
   public final Context context;
   public SharedPreferences prefs;

   /**
    * Any mode other than 2, including 1, opens the progress file here; favorites need the
    * WorkspaceActivity constructor.
    */
   public WatchStore(Activity activity, int mode) {
      this.mode = mode;
      switch(mode) {
      case 2:
         Context historyContext = activity.getApplicationContext();
         this.context = historyContext;
         this.prefs = historyContext.getSharedPreferences("ztv_history_" + AudioUtil.profileKey(historyContext), 0);
         break;
      default:
         Context progressContext = activity.getApplicationContext();
         this.context = progressContext;
         this.prefs = progressContext.getSharedPreferences("ztv_progress_" + AudioUtil.profileKey(progressContext), 0);
      }

   }

   public WatchStore(WorkspaceActivity activity) {
      this.mode = 1;
      this.context = activity.getApplicationContext();
      StringBuilder name = new StringBuilder();
      name.append("ztv_favorites_");
      name.append(AudioUtil.profileKey(this.context));
      this.prefs = this.context.getSharedPreferences(name.toString(), 0);
   }

   /**
    * Builds the progress key, so MOVIE and 12 give MOVIE_12.
    */
   public static String entryKey(XtreamContentType type, int id) {
      StringBuilder key = new StringBuilder();
      key.append(type.name());
      key.append("_");
      key.append(id);
      return key.toString();
   }

   /**
    * Returns null for a null object, a missing or unknown type, an id of 0 or less, or a type
    * other than MOVIE or EPISODE. Missing text fields take defaults such as Untitled and mp4.
    */
   public static WatchProgress parseProgress(JSONObject json) {
      if (json != null) {
         XtreamContentType type;
         try {
            type = XtreamContentType.valueOf(json.optString("type"));
         } catch (Exception e) {
            return null;
         }

         String title = json.optString("title", "Untitled");
         int id = json.optInt("id", -1);
         LibraryItem item = new LibraryItem(type, title, id, json.optString("categoryId", ""), json.optString("imageUrl", ""), json.optString("detail", ""), json.optString("ext", "mp4"));
         if (id > 0 && (type == XtreamContentType.MOVIE || type == XtreamContentType.EPISODE)) {
            return new WatchProgress(item, json.optLong("position", 0L), json.optLong("duration", 0L), json.optBoolean("completed", false), json.optLong("updatedAt", 0L));
         }
      }

      return null;
   }

   /**
    * Non-object elements are skipped, and a missing or malformed stored array yields an empty
    * list.
    */
   public ArrayList readProgressEntries() {
      ArrayList entries = new ArrayList();

      try {
         JSONArray array = new JSONArray(this.prefs.getString("progress", "[]"));

         for(int index = 0; index < array.length(); ++index) {
            JSONObject entry = array.optJSONObject(index);
            if (entry != null) {
               entries.add(entry);
            }
         }
      } catch (Exception e) {
      }

      return entries;
   }

   /**
    * Reads through readEntries, so the set comes from favorites in mode 1 and from history keys
    * otherwise.
    */
   public HashSet idsOf(XtreamContentType type) {
      HashSet ids = new HashSet();
      Iterator iterator = this.readEntries(type).iterator();

      while(iterator.hasNext()) {
         ids.add(((LibraryItem)iterator.next()).id);
      }

      return ids;
   }

   /**
    * Linear scan that stops at the first matching id.
    */
   public boolean containsId(XtreamContentType type, int id) {
      boolean found;
      label40: {
         ArrayList entries = this.readEntries(type);
         int size = entries.size();
         int index = 0;

         while(true) {
            if (index >= size) {
               found = false;
               break label40;
            }

            if (((LibraryItem)entries.get(index)).id == id) {
               break;
            }

            ++index;
         }

         found = true;
      }

      return found;
   }

   /**
    * Mode 1 reads fav_<TYPE>; every other mode reads history_<TYPE> from whichever file this
    * instance opened. The type comes from the argument rather than the stored entry, a missing id
    * reads as -1, and a malformed array yields an empty list.
    */
   public ArrayList readEntries(XtreamContentType type) {
      switch(this.mode) {
      case 1: {
         ArrayList favorites = new ArrayList();
         String stored = this.prefs.getString("fav_" + type.name(), "[]");

         try {
            JSONArray array = new JSONArray(stored);

            for(int index = 0; index < array.length(); ++index) {
               JSONObject entry = array.optJSONObject(index);
               if (entry != null) {
                  favorites.add(new LibraryItem(type, entry.optString("title", "Untitled"), entry.optInt("id", -1), entry.optString("categoryId", ""), entry.optString("imageUrl", ""), entry.optString("detail", ""), entry.optString("ext", "mp4")));
               }
            }
         } catch (Exception e) {
         }

         return favorites;
      }
      default: {
         ArrayList history = new ArrayList();

         try {
            JSONArray array = new JSONArray(this.prefs.getString("history_" + type.name(), "[]"));

            for(int index = 0; index < array.length(); ++index) {
               JSONObject entry = array.optJSONObject(index);
               if (entry != null) {
                  history.add(new LibraryItem(type, entry.optString("title", "Untitled"), entry.optInt("id", -1), entry.optString("categoryId", ""), entry.optString("imageUrl", ""), entry.optString("detail", ""), entry.optString("ext", "mp4")));
               }
            }
         } catch (Exception e) {
         }

         return history;
      }
      }
   }

   /**
    * Keeps only the first 40 items, so the front of the list survives. An item whose fields fail
    * to serialize is skipped, and the type is not stored because the key carries it.
    */
   public void saveHistory(XtreamContentType type, ArrayList items) {
      ArrayList limited = items;
      if (items.size() > 40) {
         limited = new ArrayList(items.subList(0, 40));
      }

      JSONArray array = new JSONArray();
      Iterator iterator = limited.iterator();

      while(iterator.hasNext()) {
         LibraryItem item = (LibraryItem)iterator.next();

         try {
            JSONObject entry = new JSONObject();
            entry.put("title", item.title);
            entry.put("id", item.id);
            entry.put("categoryId", item.categoryId);
            entry.put("imageUrl", item.imageUrl);
            entry.put("detail", item.detail);
            entry.put("ext", item.extension);
            array.put(entry);
         } catch (Exception e) {
         }
      }

      this.prefs.edit().putString("history_" + type.name(), array.toString()).apply();
   }

   /**
    * Replaces the whole stored progress list in one apply().
    */
   public void saveProgressEntries(ArrayList entries) {
      JSONArray array = new JSONArray();
      Iterator iterator = entries.iterator();

      while(iterator.hasNext()) {
         array.put((JSONObject)iterator.next());
      }

      this.prefs.edit().putString("progress", array.toString()).apply();
   }

   /**
    * Resume position: 0 when there is no entry or the entry is completed, so finished items start
    * over.
    */
   public long positionOf(XtreamContentType type, int id) {
      WatchProgress progress = this.findProgress(type, id);
      long position;
      if (progress != null && !progress.completed) {
         position = progress.position;
      } else {
         position = 0L;
      }

      return position;
   }

   /**
    * Moves the item to the front and drops every older entry with the same id.
    */
   public void addToHistory(LibraryItem item) {
      ArrayList existing = this.readEntries(item.type);
      ArrayList updated = new ArrayList();
      updated.add(item);
      Iterator iterator = existing.iterator();

      while(iterator.hasNext()) {
         LibraryItem other = (LibraryItem)iterator.next();
         if (other.id != item.id) {
            updated.add(other);
         }
      }

      // Settings > Playback > Recently viewed size: how many entries a type keeps.
      int keep = Math.max(1, Math.min(100, new HiddenSectionStore(this.context).prefs.getInt("recent_items_count", 15)));
      // The setting is clamped to 1 through 100 with a default of 15, and saveHistory then caps at
      // 40, so a setting of 60 keeps 40 entries.
      while(updated.size() > keep) {
         updated.remove(updated.size() - 1);
      }
      this.saveHistory(item.type, updated);
   }

   public final void removeEntry(XtreamContentType type, int id) {
      switch(this.mode) {
      case 0:
         // Progress removal ignores a null type or an id of 0 or less, and filters by key under
         // the lock, so it cannot interleave with saveProgress.
         if (type != null && id > 0) {
            synchronized(lock) {
               String key = entryKey(type, id);
               ArrayList kept = new ArrayList();
               Iterator iterator = this.readProgressEntries().iterator();

               while(iterator.hasNext()) {
                  JSONObject entry = (JSONObject)iterator.next();
                  if (!key.equals(entry.optString("key"))) {
                     kept.add(entry);
                  }
               }

               this.saveProgressEntries(kept);
            }
         }
         break;
      // Favorites and history removal drop every entry with the id and rewrite the list, without
      // locking.
      case 1: {
         ArrayList kept = new ArrayList();
         Iterator iterator = this.readEntries(type).iterator();

         while(iterator.hasNext()) {
            LibraryItem item = (LibraryItem)iterator.next();
            if (item.id != id) {
               kept.add(item);
            }
         }

         this.saveFavorites(type, kept);
         break;
      }
      default: {
         ArrayList kept = new ArrayList();
         Iterator iterator = this.readEntries(type).iterator();

         while(iterator.hasNext()) {
            LibraryItem item = (LibraryItem)iterator.next();
            if (item.id != id) {
               kept.add(item);
            }
         }

         this.saveHistory(type, kept);
      }
      }
   }

   /**
    * Same entry format as saveHistory, but with no size cap.
    */
   public void saveFavorites(XtreamContentType type, ArrayList items) {
      JSONArray array = new JSONArray();
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         LibraryItem item = (LibraryItem)iterator.next();

         try {
            JSONObject entry = new JSONObject();
            entry.put("title", item.title);
            entry.put("id", item.id);
            entry.put("categoryId", item.categoryId);
            entry.put("imageUrl", item.imageUrl);
            entry.put("detail", item.detail);
            entry.put("ext", item.extension);
            array.put(entry);
         } catch (Exception e) {
         }
      }

      this.prefs.edit().putString("fav_" + type.name(), array.toString()).apply();
   }

   /**
    * Returns the first entry whose key matches. If that entry fails to parse or holds another
    * type, the search stops with null rather than continuing.
    */
   public WatchProgress findProgress(XtreamContentType type, int id) {
      if (type != null && id > 0) {
         String key = entryKey(type, id);
         Iterator iterator = this.readProgressEntries().iterator();

         while(iterator.hasNext()) {
            JSONObject entry = (JSONObject)iterator.next();
            if (key.equals(entry.optString("key"))) {
               WatchProgress progress = parseProgress(entry);
               if (progress != null && progress.item.type == type) {
                  return progress;
               }

               return null;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Maps id to progress for one type in stored order, newest first; a repeated id keeps its first
    * slot but takes the later value.
    */
   public LinkedHashMap progressById(XtreamContentType type) {
      LinkedHashMap byId = new LinkedHashMap();
      Iterator iterator = this.readProgressEntries().iterator();

      while(iterator.hasNext()) {
         WatchProgress progress = parseProgress((JSONObject)iterator.next());
         if (progress != null && progress.item.type == type) {
            byId.put(progress.item.id, progress);
         }
      }

      return byId;
   }

   /**
    * Returns the new state: true after adding, false after removing. Removal goes through
    * removeEntry, so it acts on favorites only in mode 1.
    */
   public boolean toggleFavorite(LibraryItem item) {
      XtreamContentType type = item.type;
      int id = item.id;
      boolean favorite;
      if (this.containsId(type, id)) {
         this.removeEntry(type, id);
         favorite = false;
      } else {
         ArrayList favorites = this.readEntries(type);
         int size = favorites.size();
         int index = 0;

         // Adds the item at the front unless the re-read list already holds the id; true is
         // returned either way.
         while(true) {
            if (index >= size) {
               favorites.add(0, item);
               this.saveFavorites(type, favorites);
               break;
            }

            if (((LibraryItem)favorites.get(index)).id == id) {
               break;
            }

            ++index;
         }

         favorite = true;
      }

      return favorite;
   }

   public void saveProgress(LibraryItem item, long position, long duration, boolean completed) {
      // Only MOVIE and EPISODE items with a positive id are recorded, matching what parseProgress
      // accepts when reading back.
      if (item != null && item.id > 0 && (item.type == XtreamContentType.MOVIE || item.type == XtreamContentType.EPISODE)) {
         synchronized(lock) {
            this.writeProgress(item, position, duration, completed);
         }
      }
   }

   /**
    * Takes no lock itself. saveProgress wraps it in lock, which the read, filter and save sequence
    * needs so that concurrent writes do not overwrite each other.
    */
   public void writeProgress(LibraryItem item, long position, long duration, boolean completed) {
      // Clamps like WatchProgress: negatives become 0, and position is capped at a positive
      // duration.
      long safeDuration = Math.max(0L, duration);
      long safePosition = Math.max(0L, position);
      if (safeDuration > 0L) {
         safePosition = Math.min(safePosition, safeDuration);
      }

      ArrayList entries = this.readProgressEntries();
      XtreamContentType type = item.type;
      int id = item.id;
      String key = entryKey(type, id);
      ArrayList kept = new ArrayList();
      Iterator iterator = entries.iterator();

      while(iterator.hasNext()) {
         JSONObject entry = (JSONObject)iterator.next();
         if (!key.equals(entry.optString("key"))) {
            kept.add(entry);
         }
      }

      // The new entry goes to the front with the current time. If building it fails, nothing is
      // saved and the old list stays.
      try {
         JSONObject entry = new JSONObject();
         entry.put("key", key);
         entry.put("type", item.type.name());
         entry.put("title", item.title);
         entry.put("id", id);
         entry.put("categoryId", item.categoryId);
         entry.put("imageUrl", item.imageUrl);
         entry.put("detail", item.detail);
         entry.put("ext", item.extension);
         entry.put("position", safePosition);
         entry.put("duration", safeDuration);
         entry.put("completed", completed);
         entry.put("updatedAt", System.currentTimeMillis());
         kept.add(0, entry);
      } catch (Exception e) {
         return;
      }

      // Caps the list at 40 by dropping from the end, so the least recently written entry goes
      // first; 41 entries lose the last one.
      while(kept.size() > 40) {
         kept.remove(kept.size() - 1);
      }

      this.saveProgressEntries(kept);
   }
}
