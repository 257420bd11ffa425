/*
 * Keeps period uids and period data in two parallel arrays, where index i of one matches index i
 * of the other. A uid lookup scans linearly with equals, and getPeriod copies the stored period's
 * fields into the caller's Period instead of handing out the stored object.
 */
package media;

/** The periods of the media being played, in order (Media3 Timeline). */
public class Timeline {
    public static final Timeline EMPTY = new Timeline(new Object[0], new Period[0]);

    public final Object[] periodUids;
    public final Period[] periods;

    public Timeline(Object[] periodUids, Period[] periods) {
        this.periodUids = periodUids;
        this.periods = periods;
    }

    public final boolean isEmpty() {
        return periods.length == 0;
    }

    /** The index of the period with this uid, or -1. */
    public final int getIndexOfPeriod(Object uid) {
        for (int i = 0; i < periodUids.length; i++) {
            // Entries of periodUids must be non-null, because equals is called on them.
            if (periodUids[i].equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /** Fills period with the period at index; the uid only when setIds. */
    public final Period getPeriod(int index, Period period, boolean setIds) {
        Period source = periods[index];
        return period.set(setIds ? periodUids[index] : null, source.durationUs, source.offsetUs, source.adPlaybackState);
    }

    public final Period getPeriodByUid(Object uid, Period period) {
        // The uid must belong to this timeline: the -1 from getIndexOfPeriod would index outside
        // the arrays and throw.
        return getPeriod(getIndexOfPeriod(uid), period, true);
    }
}
