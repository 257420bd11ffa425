/*
 * Keeps string lists as JSON arrays in the ztv_settings preferences, one key per list; hidden
 * sections live under hidden_sections_ plus the content type name.
 */
package app.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

public final class HiddenSectionStore {
   public static final List defaultSections = Arrays.asList("PLAY", "FAVORITE", "EXTERNAL");
   public final SharedPreferences prefs;

   public HiddenSectionStore(Context context) {
      this.prefs = context.getApplicationContext().getSharedPreferences("ztv_settings", 0);
   }

   /**
    * Returns a fresh ordered set, so duplicates in the stored list collapse to their first
    * position.
    */
   public final LinkedHashSet hiddenSections(XtreamContentType type) {
      return new LinkedHashSet(this.readList("hidden_sections_" + type.name()));
   }

   /**
    * A missing key reads as an empty array. Malformed JSON or an unreadable element is swallowed,
    * returning whatever was collected before it.
    */
   public final ArrayList readList(String key) {
      ArrayList list = new ArrayList();

      try {
         JSONArray array = new JSONArray(this.prefs.getString(key, "[]"));

         for(int index = 0; index < array.length(); ++index) {
            list.add(array.getString(index));
         }
      } catch (Exception e) {
      }

      return list;
   }

   public final void writeList(String key, ArrayList values) {
      JSONArray array = new JSONArray();
      Iterator iterator = values.iterator();

      while(iterator.hasNext()) {
         array.put((String)iterator.next());
      }

      // apply() saves asynchronously and overwrites the whole list.
      this.prefs.edit().putString(key, array.toString()).apply();
   }
}
