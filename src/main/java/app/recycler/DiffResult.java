/*
 * Turns the matching runs of a list diff into a status for every old and new row. The constructor
 * zeroes both arrays, adds bracketing empty runs, and then gives each row inside a run its partner
 * position shifted left by four plus flag 1 or 2. Each old row still at 0 in a gap between runs
 * then goes to findMove, which pairs it with the first unmatched new row in a gap that holds the
 * same item.
 */
package app.recycler;

import app.common.ListDiffCallback;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The result of a list diff: for every old and new row its partner position (status >> 4) and a
 * flag: 1 unchanged, 2 changed, 4 moved and changed, 8 moved. The constructor completes the
 * matching runs with an empty run at the start (when needed) and one at the end.
 */
public final class DiffResult {
    public final int oldSize;
    public final int newSize;
    public final Object newStatuses;
    public final List<DiffSegment> segments;
    public final ListDiffCallback callback;

    public DiffResult(ListDiffCallback callback, List<DiffSegment> segments, int[] oldStatuses, int[] newStatuses) {
        this.callback = callback;
        this.segments = segments;
        this.newStatuses = newStatuses;
        // A stored status always has a nonzero flag in its low four bits, so 0 reliably means
        // unmatched in the move search below.
        Arrays.fill(oldStatuses, 0);
        Arrays.fill(newStatuses, 0);
        this.oldSize = callback.getOldListSize();
        this.newSize = callback.getNewListSize();
        DiffSegment first = segments.isEmpty() ? null : segments.get(0);
        if (first == null || first.x != 0 || first.y != 0) {
            segments.add(0, new DiffSegment(0, 0, 0));
        }
        // The end run makes the gap after the last real run, up to oldSize and newSize, get
        // scanned like the others. Both sentinel runs go into the caller's own list.
        segments.add(new DiffSegment(oldSize, newSize, 0));
        for (DiffSegment segment : segments) {
            for (int offset = 0; offset < segment.size; offset++) {
                int x = segment.x + offset;
                int y = segment.y + offset;
                int flag = callback.areContentsTheSame(x, y) ? 1 : 2;
                // Example: old row 3 matching new row 5 unchanged gives oldStatuses[3] = (5 << 4)
                // | 1 = 81 and newStatuses[5] = (3 << 4) | 1 = 49.
                oldStatuses[x] = (y << 4) | flag;
                newStatuses[y] = (x << 4) | flag;
            }
        }
        // Every row removed between runs looks for the same item among the rows added.
        int x = 0;
        for (DiffSegment segment : segments) {
            // x resumes after the previous run, so only rows in gaps are visited.
            for (; x < segment.x; x++) {
                if (oldStatuses[x] == 0) findMove(x, oldStatuses, newStatuses);
            }
            x = segment.x + segment.size;
        }
    }

    private void findMove(int x, int[] oldStatuses, int[] newStatuses) {
        int y = 0;
        for (DiffSegment segment : segments) {
            // y also visits only new rows between runs, in rising order, and the first unmatched
            // row with the same item ends the search.
            for (; y < segment.y; y++) {
                if (newStatuses[y] == 0 && callback.areItemsTheSame(x, y)) {
                    int flag = callback.areContentsTheSame(x, y) ? 8 : 4;
                    oldStatuses[x] = (y << 4) | flag;
                    newStatuses[y] = (x << 4) | flag;
                    return;
                }
            }
            y = segment.y + segment.size;
        }
    }

    /**
     * Takes the postponed move for position out of moves and shifts the ones queued after it by
     * the row that now leaves (removal) or arrives.
     */
    public static PendingMove findPendingMove(ArrayDeque<PendingMove> moves, int position, boolean removal) {
        PendingMove found = null;
        Iterator<PendingMove> iterator = moves.iterator();
        while (iterator.hasNext()) {
            PendingMove move = iterator.next();
            if (move.posInOwnerList == position && move.removal == removal) {
                found = move;
                iterator.remove();
                break;
            }
        }
        // Only moves queued after the found one shift. When nothing matched, the first loop has
        // used up the iterator, so nothing shifts and null is returned.
        while (iterator.hasNext()) {
            PendingMove move = iterator.next();
            if (removal) {
                move.currentPosition--;
            } else {
                move.currentPosition++;
            }
        }
        return found;
    }
}
