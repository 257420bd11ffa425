/*
 * Shares one immutable empty list; adding to it throws UnsupportedOperationException.
 */
package app.content;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class EmptyLists {
    public static final List EMPTY = Collections.unmodifiableList(Arrays.asList(new String[0]));
}
