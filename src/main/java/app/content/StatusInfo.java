/*
 * Immutable status snapshot with a flag, a message and a timestamp; a null message is stored as an
 * empty string.
 */
package app.content;

public final class StatusInfo {
   public final boolean enabled;
   public final String message;
   public final long timeMillis;

   public StatusInfo(boolean enabled, String message, long timeMillis) {
      this.enabled = enabled;
      String text;
      if (message == null) {
         text = "";
      } else {
         text = message;
      }

      this.message = text;
      this.timeMillis = timeMillis;
   }
}
