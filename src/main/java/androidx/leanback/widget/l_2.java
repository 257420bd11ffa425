package androidx.leanback.widget;

import app.update.SecretKeyHolder;

import j2.SplitStrategy;
import j2.SplittingIterator;

import java.util.Iterator;

/**
 * One class serving several unrelated roles (a merged name); kind records the role and i holds
 * its value: kind 12 the key material of a secret key (app.bytes.Bytes), the single-character
 * splitter strategy its character matcher.
 */
public final class l_2 implements SplitStrategy {
    public final int kind;
    public Object i;

    public l_2(int kind, Object value) {
        this.kind = kind;
        this.i = value;
    }

    /**
     * Client identity store (kind 27, its i the kind 28 holder whose i is the NetworkClient): the
     * identity chosen for the server, "auto" unless a known one is stored under "mode:" + E(url).
     */
    public String B(okhttp3.HttpUrl url) {
        String mode = ((app.content.NetworkClient) ((l_2) this.i).i).prefs.getString("mode:" + E(url), "auto");
        return A(mode) ? mode : "auto";
    }

    /** Client identity store: the identities other than "auto". */
    public static boolean A(String profile) {
        return "vlc".equals(profile) || "browser".equals(profile) || "smarters".equals(profile);
    }

    /** Client identity store: the per-server part of the keys, host and port. */
    public static String E(okhttp3.HttpUrl url) {
        return url.host() + ":" + url.port();
    }

    /** Splitter role: splits on each character the matcher in i accepts. */
    @Override
    public Iterator iterator(SecretKeyHolder splitter, CharSequence toSplit) {
        return new SplittingIterator(this, splitter, toSplit, 0);
    }
}
