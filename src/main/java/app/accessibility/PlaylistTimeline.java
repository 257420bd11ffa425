/*
 * Joins child timelines into one. Period uids and periods are flattened in playlist order, and the
 * child array is kept for lookups per item.
 */
package app.accessibility;

import java.util.ArrayList;

import media.Period;
import media.Timeline;

/** The timelines of the playlist items, one after another (Media3 PlaylistTimeline). */
public final class PlaylistTimeline extends Timeline {
    public final Timeline[] timelines;

    public PlaylistTimeline(Timeline[] timelines) {
        // Both helpers walk the children in the same order, so uid i matches period i. Children
        // with 2 and 3 periods give 5 in all, and the second child's first period sits at index 2.
        super(uids(timelines), periods(timelines));
        this.timelines = timelines;
    }

    private static Object[] uids(Timeline[] timelines) {
        ArrayList<Object> uids = new ArrayList<>();
        for (Timeline timeline : timelines) {
            for (Object uid : timeline.periodUids) {
                uids.add(uid);
            }
        }
        return uids.toArray();
    }

    private static Period[] periods(Timeline[] timelines) {
        ArrayList<Period> periods = new ArrayList<>();
        for (Timeline timeline : timelines) {
            for (Period period : timeline.periods) {
                periods.add(period);
            }
        }
        return periods.toArray(new Period[0]);
    }
}
