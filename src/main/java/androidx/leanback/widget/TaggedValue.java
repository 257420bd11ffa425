/*
 * Holds a kind tag and a mutable value whose meaning depends on the role, with methods for two of
 * those roles: looking up a per-server client identity and acting as a split strategy.
 */
package androidx.leanback.widget;

import app.update.SecretKeyHolder;

import j2.SplitStrategy;
import j2.SplittingIterator;

import java.util.Iterator;

/**
 * One class serving several unrelated roles; kind records the role and value holds its value:
 * kind 12 the key material of a secret key (app.bytes.Bytes), the single-character splitter
 * strategy its character matcher.
 */
public final class TaggedValue implements SplitStrategy {
    public final int kind;
    public Object value;

    public TaggedValue(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Client identity store (kind 27, its value the kind 28 holder whose value is the NetworkClient):
     * the identity chosen for the server, "auto" unless a known one is stored under "mode:" +
     * serverKey(url).
     */
    public String identityFor(okhttp3.HttpUrl url) {
        // For an http url with host h and no explicit port, OkHttp reports port 80, so the key is
        // "mode:h:80"; a stored "vlc" is returned as is, while a stored "foo" falls back to
        // "auto".
        String mode = ((app.content.NetworkClient) ((TaggedValue) this.value).value).prefs.getString("mode:" + serverKey(url), "auto");
        return isKnownIdentity(mode) ? mode : "auto";
    }

    /** Client identity store: the identities other than "auto". */
    public static boolean isKnownIdentity(String profile) {
        return "vlc".equals(profile) || "browser".equals(profile) || "smarters".equals(profile);
    }

    /** Client identity store: the per-server part of the keys, host and port. */
    public static String serverKey(okhttp3.HttpUrl url) {
        return url.host() + ":" + url.port();
    }

    /** Splitter role: splits on each character the matcher in value accepts. */
    @Override
    public Iterator iterator(SecretKeyHolder splitter, CharSequence toSplit) {
        // This object itself is passed as the strategy, so value must already hold the matcher.
        return new SplittingIterator(this, splitter, toSplit, 0);
    }
}
