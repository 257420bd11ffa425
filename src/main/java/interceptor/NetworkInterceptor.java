/*
 * Sets the User-Agent of each request from the identity that profiles picks for its URL, and in
 * auto mode retries refused responses with the other identities. The accepted identity is stored
 * per server key in the NetworkClient's SharedPreferences, reached through two nested TaggedValue
 * wrappers, so later requests to that server start with it. Whichever response is chosen, an HTTPS
 * request redirected to a plain HTTP target is turned into an IOException.
 */
package interceptor;

import android.content.SharedPreferences;

import androidx.leanback.widget.TaggedValue;

import app.content.NetworkClient;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor of the shared client. Kind 2 is the "Client identity" setting: every
 * request carries the User-Agent of the profile chosen for its server. In "auto" it starts as VLC
 * (or the identity learned before); when the server refuses that identity (HTTP 401 or 403) the
 * other identities are tried in turn and the first one accepted is remembered for the server.
 * A redirect from HTTPS to plain HTTP, which the client does not follow, is reported with the
 * text that asks the user to use the HTTP address.
 */
public final class NetworkInterceptor implements Interceptor {
    public static final String[] PROFILES = {"vlc", "browser", "smarters"};
    public final int kind;
    public final TaggedValue profiles;

    public NetworkInterceptor(int kind, TaggedValue profiles) {
        this.kind = kind;
        this.profiles = profiles;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String mode = profiles.identityFor(url);
        Response response;
        // A fixed identity gets one attempt and no retry, even on 401 or 403.
        if (!"auto".equals(mode)) {
            response = proceed(chain, request, mode);
        } else {
            SharedPreferences prefs = ((NetworkClient) ((TaggedValue) profiles.value).value).prefs;
            String learnedKey = "learned:" + TaggedValue.serverKey(url);
            String learned = prefs.getString(learnedKey, "");
            // An empty or unrecognised stored value falls back to the default profile.
            String first = TaggedValue.isKnownIdentity(learned) ? learned : "vlc";
            response = proceed(chain, request, first);
            // Each profile is tried at most once in PROFILES order, skipping the one already sent.
            // Example: first is browser and is refused, so vlc is tried next; if vlc is accepted
            // it is stored and the next pass breaks. If every profile is refused, the last refused
            // response is returned.
            for (String profile : PROFILES) {
                if (!refused(response)) {
                    break;
                }
                if (profile.equals(first)) {
                    continue;
                }
                // The refused response is closed before it is replaced, so its body and connection
                // are released.
                response.close();
                response = proceed(chain, request, profile);
                if (!refused(response)) {
                    // Only an identity accepted after a refusal is written; an accepted first try
                    // stores nothing, and apply writes in the background.
                    prefs.edit().putString(learnedKey, profile).apply();
                }
            }
        }
        // Checked in both modes; a missing or unparseable Location gives a null target, and a
        // target that is still HTTPS lets the response through unchanged.
        if (response.isRedirect() && request.isHttps()) {
            String location = response.header("Location");
            HttpUrl target = location == null ? null : url.resolve(location);
            if (target != null && !target.isHttps()) {
                response.close();
                throw new IOException("The provider sends this stream over HTTP. Edit this connection and use its HTTP address.");
            }
        }
        return response;
    }

    /** The User-Agent header each identity sends. */
    public static String userAgent(String profile) {
        // Any name other than the two listed, the default profile included, gets the default
        // string.
        switch (profile) {
            case "browser":
                return "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";
            case "smarters":
                return "IPTVSmartersPlayer";
            default:
                return "VLC/3.0.24 LibVLC/3.0.24";
        }
    }

    private static Response proceed(Interceptor.Chain chain, Request request, String profile) throws IOException {
        // header replaces any User-Agent already present, and each attempt is built from the
        // original request, so retries differ only in that header.
        return chain.proceed(request.newBuilder().header("User-Agent", userAgent(profile)).build());
    }

    private static boolean refused(Response response) {
        // Only 401 and 403 count as a refusal; a 404 or 500 ends the search and is returned.
        return response.code() == 401 || response.code() == 403;
    }
}
