/*
 * Supplies an immutable, empty list of built-in hosts, so callers only ever see user-entered
 * hosts.
 */
package app.content;

import java.util.Collections;
import java.util.List;

/**
 * The provider hosts built into the app. There are none, so only a host the user enters is used.
 */
public final class OwnerHosts {
    /**
     * The list is immutable, so adding a host here throws UnsupportedOperationException rather
     * than changing the built-in set.
     */
    public static final List<String> all = Collections.emptyList();

    private OwnerHosts() {
    }
}
