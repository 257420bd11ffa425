/*
 * Lazily splits a character sequence into strings at a single character or at a separator string.
 * Each piece is trimmed at both ends with the trimmer, and splitting stops early once the piece
 * limit is reached. hasNext finds and caches the next piece; next hands it out and resets mode, so
 * the following hasNext searches again from offset. Empty pieces between adjacent separators, or
 * after a trailing one, are returned, not skipped.
 */
package j2;

import app.update.SecretKeyHolder;

import app.core.StringSplitStrategy;

import app.json.OneBasedConstants;

import common.Checks;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplittingIterator implements Iterator {
    public String next;
    // 0 splits on a single character, any other value on a separator string
    public final int strategyType;
    public final SplitStrategy separator;
    // 1: value ready, 2: value not computed yet, 3: exhausted, 4: computing
    public int mode = 2;
    public int offset = 0;
    public final CharMatcherBase trimmer;
    public int limit;
    public final CharSequence toSplit;

    public SplittingIterator(SplitStrategy splitStrategy, SecretKeyHolder secretKeyHolder, CharSequence charSequence, int strategyType) {
        this.strategyType = strategyType;
        this.separator = splitStrategy;
        this.trimmer = (CharMatcherBase) secretKeyHolder.trimmer;
        this.limit = secretKeyHolder.limit;
        this.toSplit = charSequence;
    }

    public boolean hasNext() {
        // Mode 4 is set during the search, so this check fails if hasNext is re-entered from
        // within it.
        Checks.checkState(this.mode != 4);
        switch (OneBasedConstants.ordinal(this.mode)) {
            case 0:
                return true;
            case 2:
                return false;
            default:
                break;
        }
        this.mode = 4;
        int start = this.offset;
        String value;
        while (true) {
            int end = this.offset;
            // An offset of -1 means the last piece has already been produced, so the iterator
            // becomes exhausted.
            if (end == -1) {
                this.mode = 3;
                value = null;
                break;
            }
            int separatorStart = -1;
            switch (this.strategyType) {
                case 0: {
                    SingleCharMatcher matcher = (SingleCharMatcher) ((androidx.leanback.widget.TaggedValue) this.separator).value;
                    int length = this.toSplit.length();
                    // After a trailing separator the offset equals the length; then no character
                    // is scanned and the empty rest becomes the final piece.
                    Checks.checkPositionIndex(end, length);
                    for (int index = end; index < length; index++) {
                        if (matcher.matches(this.toSplit.charAt(index))) {
                            separatorStart = index;
                            break;
                        }
                    }
                    break;
                }
                default: {
                    StringSplitStrategy strategy = (StringSplitStrategy) this.separator;
                    int length = strategy.separator.length();
                    int last = this.toSplit.length() - length;
                    // Tries every start up to the text length minus the separator length,
                    // comparing char by char; an empty separator matches at once at the offset.
                    search:
                    for (int position = end; position <= last; position++) {
                        for (int index = 0; index < length; index++) {
                            if (this.toSplit.charAt(index + position) != strategy.separator.charAt(index)) {
                                continue search;
                            }
                        }
                        separatorStart = position;
                        break;
                    }
                    break;
                }
            }
            if (separatorStart == -1) {
                end = this.toSplit.length();
                this.offset = -1;
            } else {
                end = separatorStart;
                switch (this.strategyType) {
                    case 0:
                        this.offset = separatorStart + 1;
                        break;
                    default:
                        this.offset = ((StringSplitStrategy) this.separator).separator.length() + separatorStart;
                        break;
                }
            }
            // With an empty separator on "ab", the first search matches at 0 and leaves offset 0
            // equal to start. Offset moves to 1 and the search repeats; start stays 0, so the
            // first piece is "a".
            if (this.offset == start) {
                // empty match at the previous position: step past it and search again
                this.offset++;
                if (this.offset > this.toSplit.length()) {
                    this.offset = -1;
                }
                continue;
            }
            // Trimming moves start forward and end back over trimmer matches, and the
            // start-before-end checks keep them from crossing.
            while (start < end && this.trimmer.matches(this.toSplit.charAt(start))) {
                start++;
            }
            while (end > start && this.trimmer.matches(this.toSplit.charAt(end - 1))) {
                end--;
            }
            // At limit 1 the piece runs to the end of the text, separators included; "a,b,c" split
            // on ',' with limit 2 gives "a" and then "b,c".
            if (this.limit == 1) {
                end = this.toSplit.length();
                this.offset = -1;
                while (end > start && this.trimmer.matches(this.toSplit.charAt(end - 1))) {
                    end--;
                }
            } else {
                this.limit--;
            }
            value = this.toSplit.subSequence(start, end).toString();
            break;
        }
        this.next = value;
        if (this.mode != 3) {
            this.mode = 1;
            return true;
        }
        return false;
    }

    public final Object next() {
        if (hasNext()) {
            // Mode 2 makes the next hasNext search again, and the cached string is cleared so it
            // is not kept.
            this.mode = 2;
            Object obj = this.next;
            this.next = null;
            return obj;
        }
        throw new NoSuchElementException();
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
