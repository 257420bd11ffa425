/*
 * Accepts files by name alone: only names ending in lowercase .json pass.
 */
package app.content;

import java.io.File;
import java.io.FilenameFilter;

public final class JsonFileFilter implements FilenameFilter {
   @Override
   public boolean accept(File dir, String name) {
      return name.endsWith(".json");
   }
}
