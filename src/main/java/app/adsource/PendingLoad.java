/*
 * Groups the pathway ids that wait on one URI load. The constructor seeds the set with the first
 * id, and the set keeps repeated ids single.
 */
package app.adsource;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/** A URI to be loaded and the pathway ids waiting for it. */
public final class PendingLoad {
    public final Object registry;
    public final Uri uri;
    public final Set<String> ids = new HashSet<>();

    public PendingLoad(Object registry, Uri uri, String id) {
        this.registry = registry;
        this.uri = uri;
        this.ids.add(id);
    }
}
