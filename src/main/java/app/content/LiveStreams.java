/*
 * Reduces a mixed item list to unique live channels, and also holds a static map and a
 * single-thread executor.
 */
package app.content;

import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LiveStreams {
   public static final LinkedHashMap cache = new LinkedHashMap();
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();

   /**
    * Keeps the first LIVE item for each positive id, in input order, copying it with an empty
    * detail. Nulls, other types and ids of 0 or less are dropped, so ids 5, 5, 0, 7 give 5 and 7.
    * A null list gives an empty list.
    */
   public static ArrayList uniqueLiveStreams(List items) {
      ArrayList result = new ArrayList();
      HashSet seenIds = new HashSet();
      if (items != null) {
         for (LibraryItem item : (List<LibraryItem>) items) {
            if (item != null) {
               XtreamContentType itemType = item.type;
               XtreamContentType live = XtreamContentType.LIVE;
               if (itemType == live) {
                  int id = item.id;
                  if (id > 0 && seenIds.add(id)) {
                     result.add(new LibraryItem(live, item.title, item.id, item.categoryId, item.imageUrl, "", item.extension));
                  }
               }
            }
         }
      }

      return result;
   }
}
