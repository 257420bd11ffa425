/*
 * Builds every request and stream URL for one server from a normalised host. fetchAction makes the
 * player_api.php query with the credentials as query values. The live, movie and episode methods
 * share streamUrl, which puts the credentials into path segments. Because the host is normalised
 * once in the constructor, every URL from one builder starts with the same host.
 */
package app.core;

import app.common.UrlCodec;

/**
 * Builds the Xtream-Codes URLs of one server: the player_api.php requests and the live, movie and
 * episode stream URLs. The host is normalised once, e.g. "example.com:8080" becomes
 * "http://example.com:8080".
 */
public final class StreamUrlBuilder {
    public final String host;
    /** The role number the callers pass (2). */
    public final int kind;

    public StreamUrlBuilder(String host, int kind) {
        // Normalising once here means an invalid address leaves host as "", so every built URL
        // then starts with "/".
        this.host = normalizeHost(host);
        this.kind = kind;
    }

    /** The canonical form of a server address, "" when it is not a valid one. */
    public static String normalizeHost(String host) {
        return UrlCodec.normalizeUrl(host);
    }

    /** {host}/player_api.php?username=..&password=..&action=.. with the values URL-encoded. */
    public String fetchAction(String user, String password, String action) {
        // Username and password are encoded, but action is appended as given, so callers must pass
        // a value that needs no escaping.
        return host + "/player_api.php?username=" + UrlCodec.encode(user) + "&password=" + UrlCodec.encode(password)
                + "&action=" + action;
    }

    /** {host}/live/{user}/{password}/{id}.ts */
    public String liveUrl(int id, String user, String password) {
        return streamUrl("live", id, user, password, "ts");
    }

    /** {host}/movie/{user}/{password}/{id}.{ext} */
    public String movieUrl(int id, String user, String password, String ext) {
        return streamUrl("movie", id, user, password, ext);
    }

    /** {host}/series/{user}/{password}/{id}.{ext} */
    public String episodeUrl(int id, String user, String password, String ext) {
        return streamUrl("series", id, user, password, ext);
    }

    private String streamUrl(String kind, int id, String user, String password, String ext) {
        return host + "/" + kind + "/" + segment(user) + "/" + segment(password) + "/" + id + "." + ext;
    }

    private static String segment(String value) {
        // A '+' in a path segment is not read as a space, so any '+' the encoder produced is
        // rewritten as %20.
        return UrlCodec.encode(value).replace("+", "%20");
    }
}
