/*
 * Freezes a builder's four registration maps by copying each one into a new HashMap, so entries
 * later added to or removed from the builder do not reach the snapshot.
 */
package app.backup;

import androidx.leanback.widget.XtreamClient;

import java.util.HashMap;

/**
 * One immutable state of the key registry (Tink's SerializationRegistry): parsers by ParserKey,
 * and the serializers, parameter serializers and class registrations by their keys.
 */
public final class KeyManagerSnapshot {
    public final HashMap parsers;
    public final HashMap serializers;
    public final HashMap derivers;
    public final HashMap classRefs;

    /**
     * The builder's i, j, k and l fields must each hold a HashMap: any other type fails the cast,
     * and null makes the copy throw NullPointerException.
     */
    public KeyManagerSnapshot(XtreamClient builder) {
        parsers = new HashMap((HashMap) builder.i);
        serializers = new HashMap((HashMap) builder.j);
        derivers = new HashMap((HashMap) builder.k);
        classRefs = new HashMap((HashMap) builder.l);
    }
}
