/*
 * Wraps address normalisation and UTF-8 form encoding for request URLs.
 */
package app.common;

import android.support.v4.media.session.AppHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Server address and query value encoding for Xtream URLs.
 */
public final class UrlCodec {
    private UrlCodec() {
    }

    /** The base URL of a server address (AppHelpers.normalizeAddress, the one normaliser): "" when it is not valid. */
    public static String normalizeUrl(String address) {
        return AppHelpers.normalizeAddress(address);
    }

    /** A query value in UTF-8 form encoding; null encodes as "". */
    public static String encode(String value) {
        try {
            // Form encoding turns a space into + and reserved characters into %XX, e.g. "a b&c"
            // becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present in Java, so this branch is not expected to run. The
            // exception is rethrown unchecked so the method declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
