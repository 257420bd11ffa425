/*
 * Pairs a section name with its item list, keeping the list reference as given.
 */
package app.content;

import java.util.List;

public final class SectionList {
   public final List items;
   public final String name;

   public SectionList(String name, List items) {
      this.name = name;
      this.items = items;
   }
}
