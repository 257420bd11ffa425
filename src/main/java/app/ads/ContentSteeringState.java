/*
 * Holds mutable content-steering state and two static helpers for cloned pathways. withParams adds
 * a clone's query parameters to a URI, and remap extends a URI list with the clones of the
 * originals it contains. handledIds records the ids already dealt with, and refresh only stamps
 * the position.
 */
package app.ads;

import android.net.Uri;

import androidx.leanback.widget.TaggedValue;

import java.util.HashSet;
import java.util.List;

import app.collect.ResultBuilder;
import app.insertion.GroupInfo;
import app.insertion.GroupParams;

import collect.ReadOnlyList;

/**
 * Content-steering state: which pathways are known and the URIs of each source per pathway
 * (Media3 content steering, pathway cloning).
 */
public final class ContentSteeringState {
    public final HashSet<String> handledIds = new HashSet<>();
    public boolean active;
    public ReadOnlyList sources;
    public Object loadedGroups;
    public Object pendingGroups;
    public Object skippedGroups;
    public TaggedValue listener;
    public Object state;
    public long refreshedAtUs;

    /** Notes that the state changed (at positionUs) so the steering decision is taken again. */
    public void refresh(long positionUs) {
        this.refreshedAtUs = positionUs;
    }

    /** The URI with the clone's query parameters added. */
    public static Uri.Builder withParams(Uri uri, GroupParams params) {
        // Parameters are appended in the map's key order, and keys and values must be Strings or
        // the casts throw. The builder is returned unbuilt, so callers call build() themselves.
        Uri.Builder builder = uri.buildUpon();
        for (Object key : params.queryParameters.keySet()) {
            builder.appendQueryParameter((String) key, (String) params.queryParameters.get(key));
        }
        return builder;
    }

    /**
     * Adds to groups (a List of URIs, when it is one) the cloned URI of each original URI it
     * already holds.
     */
    public static void remap(GroupInfo group, Object groups, ResultBuilder cloned, ResultBuilder originals) {
        if (!(groups instanceof List)) {
            return;
        }
        List list = (List) groups;
        // originals and cloned are parallel by index. Example: list [a], originals [a, b] and
        // cloned [a2, b2] give [a, a2]. A second call adds nothing, because a2 is already present.
        for (int i = 0; i < originals.items.size(); i++) {
            if (list.contains(originals.items.get(i)) && !list.contains(cloned.items.get(i))) {
                list.add(cloned.items.get(i));
            }
        }
    }
}
