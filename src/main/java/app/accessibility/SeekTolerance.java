/*
 * Seek tolerance window that holds how far before and after a requested time a seek may land, with
 * both bounds checked non-negative on construction. clampSeekPosition uses the window to pick
 * between two candidate positions.
 */
package app.accessibility;

import common.Checks;
import util.Constants;

public final class SeekTolerance {
  public static final SeekTolerance PREVIOUS_SYNC;
  public static final SeekTolerance EXACT;
  public final long toleranceBefore;
  public final long toleranceAfter;

  static {
    SeekTolerance exact = new SeekTolerance(0L, 0L);
    new SeekTolerance(Long.MAX_VALUE, Long.MAX_VALUE);
    PREVIOUS_SYNC = new SeekTolerance(Long.MAX_VALUE, 0L);
    new SeekTolerance(0L, Long.MAX_VALUE);
    EXACT = exact;
  }

  public SeekTolerance(long toleranceBeforeUs, long toleranceAfterUs) {
    Checks.checkArgument(toleranceBeforeUs >= 0);
    Checks.checkArgument(toleranceAfterUs >= 0);
    this.toleranceBefore = toleranceBeforeUs;
    this.toleranceAfter = toleranceAfterUs;
  }

  /**
   * Zero tolerance returns timeUs unchanged. Otherwise the window is timeUs - before to timeUs +
   * after, with the upper end from Constants.saturatedAdd. A single candidate inside it wins, and
   * if both are inside, the one nearer timeUs wins, with minTimeUs taking ties. With
   * PREVIOUS_SYNC, timeUs 5,000,000 and candidates 3,000,000 and 7,000,000, the window ends at
   * 5,000,000, so 3,000,000 is returned.
   */
  public final long clampSeekPosition(long timeUs, long minTimeUs, long maxTimeUs) {
    long lowerBound;
    long before = this.toleranceBefore;
    long after = this.toleranceAfter;
    if (before == 0 && after == 0) {
      return timeUs;
    }
    long difference = timeUs - before;
    // The subtraction overflowed only if timeUs and before differ in sign and the result's sign
    // differs from timeUs.
    if (((timeUs ^ before) >= 0) | ((timeUs ^ difference) >= 0)) {
      lowerBound = difference;
    } else {
      // Saturates the subtraction on overflow.
      lowerBound = (difference >>> 63 ^ 1L) + Long.MAX_VALUE;
    }
    if ((lowerBound == Long.MIN_VALUE && difference != Long.MIN_VALUE) || (lowerBound == Long.MAX_VALUE && difference != Long.MAX_VALUE)) {
      lowerBound = Long.MIN_VALUE;
    }
    long upperBound = Constants.saturatedAdd(timeUs, after);
    boolean minInRange = lowerBound <= minTimeUs && minTimeUs <= upperBound;
    boolean maxInRange = lowerBound <= maxTimeUs && maxTimeUs <= upperBound;
    return (!minInRange || !maxInRange) ? minInRange ? minTimeUs : maxInRange ? maxTimeUs : lowerBound : Math.abs(minTimeUs - timeUs) <= Math.abs(maxTimeUs - timeUs) ? minTimeUs : maxTimeUs;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (obj != null && SeekTolerance.class == obj.getClass()) {
        SeekTolerance seekTolerance = (SeekTolerance) obj;
        if (this.toleranceBefore == seekTolerance.toleranceBefore && this.toleranceAfter == seekTolerance.toleranceAfter) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // 31 * before + after on the int-truncated values, matching the two fields equals compares.
    return (int) this.toleranceAfter + (((int) this.toleranceBefore) * 31);
  }
}
