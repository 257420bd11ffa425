package collect;

import java.util.Collections;
import java.util.List;

/**
 * The array-backed immutable list (Guava's RegularImmutableList).
 */
public final class ResultArray extends ReadOnlyList {
    public static final ResultArray EMPTY = new ResultArray(Collections.emptyList());

    public ResultArray(List items) {
        super(items);
    }
}
