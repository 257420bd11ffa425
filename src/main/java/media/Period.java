/*
 * Mutable holder that Timeline.getPeriod reuses: set overwrites every field and returns the same
 * instance, so one Period can be refilled for each lookup. The ad state starts with no groups, and
 * set keeps the passed AdPlaybackState itself rather than a copy.
 */
package media;

/** One period of a timeline: its duration, offset in its window and ad groups (Media3 Timeline.Period). */
public final class Period {
    public Object uid;
    public long durationUs;
    /** Position of the period's start in its window. */
    public long offsetUs;
    public AdPlaybackState adPlaybackState = new AdPlaybackState(new AdGroup[0]);

    public Period() {
    }

    public Period set(Object uid, long durationUs, long offsetUs, AdPlaybackState adPlaybackState) {
        this.uid = uid;
        this.durationUs = durationUs;
        this.offsetUs = offsetUs;
        this.adPlaybackState = adPlaybackState;
        return this;
    }

    /** The ad groups of a period. */
    public static final class AdPlaybackState {
        public final AdGroup[] groups;

        public AdPlaybackState(AdGroup[] groups) {
            this.groups = groups;
        }

        public AdGroup getAdGroup(int index) {
            // Only the array bounds are checked: an index outside groups throws
            // ArrayIndexOutOfBoundsException, as any index does on the default empty state.
            return groups[index];
        }
    }

    /** One ad group: the duration of each ad. */
    public static final class AdGroup {
        public final long[] durationsUs;

        public AdGroup(long[] durationsUs) {
            this.durationsUs = durationsUs;
        }
    }
}
