/*
 * Immutable playback progress for one item, clamped in the constructor so the two queries can
 * trust the stored values.
 */
package app.content;

public final class WatchProgress {
   public final boolean completed;
   public final long duration;
   public final LibraryItem item;
   public final long position;
   public final long updatedAt;

   /**
    * Negative values become 0 and position is capped at a known duration; reaching that duration
    * marks completion. Position 9000 with duration 6000 stores 6000 and completed true; with
    * duration 0 the position is not capped.
    */
   public WatchProgress(LibraryItem item, long position, long duration, boolean completed, long updatedAt) {
      this.item = item;
      this.duration = Math.max(duration, 0L);
      long clamped = Math.max(position, 0L);
      long total = this.duration;
      if (total > 0L) {
         clamped = Math.min(clamped, total);
      }

      this.position = clamped;
      boolean done;
      if (!completed && (total <= 0L || clamped < total)) {
         done = false;
      } else {
         done = true;
      }

      this.completed = done;
      this.updatedAt = Math.max(updatedAt, 0L);
   }

   public final boolean isInProgress() {
      boolean inProgress;
      if (!this.completed && this.position > 0L) {
         inProgress = true;
      } else {
         inProgress = false;
      }

      return inProgress;
   }

   /**
    * With an unknown duration only 0 or 100 is possible. Otherwise the result is truncated, so
    * 1500 of 6000 gives 25.
    */
   public final int percentWatched() {
      long total = this.duration;
      if (total <= 0L) {
         boolean done = this.completed;
         int percent = 0;
         if (done) {
            percent = 100;
         }

         return percent;
      } else {
         return (int)Math.max(0.0D, Math.min(100.0D, (double)Math.min(total, this.position) * 100.0D / (double)total));
      }
   }
}
