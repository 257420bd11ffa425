/*
 * Orders hosts for a request, putting the preferred one first when it is a known host.
 */
package hosts;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders the candidate hosts for a request.
 */
public final class HostList {
    private HostList() {
    }

    /**
     * The preferred host first when it is one of all, then the rest of all in their order. A host
     * outside all is never returned.
     */
    public static List<String> resolve(String preferred, List<String> all) {
        ArrayList<String> hosts = new ArrayList<>(all.size());
        // A null preferred host, or one absent from all, leaves the order of all unchanged.
        if (preferred != null && all.contains(preferred)) {
            hosts.add(preferred);
        }
        for (String host : all) {
            // Duplicates are kept once, at their first position: preferred "b" with all [a, b, c,
            // a] gives [b, a, c].
            if (!hosts.contains(host)) {
                hosts.add(host);
            }
        }
        return hosts;
    }
}
