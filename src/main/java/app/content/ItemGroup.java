/*
 * Pairs a MovieDetails header with a read-only copy of its items, so later changes to the passed
 * list do not show here.
 */
package app.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemGroup {
    public final MovieDetails header;
    public final List items;

    public ItemGroup(MovieDetails movieDetails, ArrayList arrayList) {
        this.header = movieDetails;
        this.items = Collections.unmodifiableList(new ArrayList(arrayList));
    }
}
