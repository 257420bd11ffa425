/*
 * Builds one process-wide OkHttpClient whose host lookups go through DNS over HTTPS, and turns
 * request failures into short messages for the user. A separate bootstrap client with a small disk
 * cache carries the DoH queries; the main client adds DohResolver, an interceptor and no redirect
 * following. errorMessage walks an exception's cause chain twice and uses isOffline between the
 * passes.
 */
package app.content;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.leanback.widget.TaggedValue;
import androidx.media3.common.util.Log;
import androidx.media3.datasource.HttpDataSource;

import app.accessibility.SortLabels;

import app.request.RequestBuilder;
import interceptor.NetworkInterceptor;
import resolver.DohResolver;
import app.util.AudioUtil;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

public final class NetworkClient {
    public static volatile NetworkClient instance;
    public final OkHttpClient client;
    public final Context context;
    /**
     * Starts from the "secure_dns" preference, true when unset; volatile so a change on one thread
     * is seen by others.
     */
    public volatile boolean secureDns;
    public final SharedPreferences prefs;
    public final TaggedValue networkListener;

    public NetworkClient(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("galtalix_network", 0);
        this.secureDns = prefs.getBoolean("secure_dns", true);
        this.networkListener = new TaggedValue(27, new TaggedValue(28, this));
        // Bootstrap client for the DoH requests: 8 s connect, 12 s read, a 20 s cap on the whole
        // call and a 1 MiB cache in the cache dir's secure-dns folder.
        OkHttpClient.Builder clientOptionsBuilder = new OkHttpClient.Builder();
        clientOptionsBuilder.connectTimeout(8L, TimeUnit.SECONDS);
        clientOptionsBuilder.readTimeout(12L, TimeUnit.SECONDS);
        clientOptionsBuilder.callTimeout(20L, TimeUnit.SECONDS);
        clientOptionsBuilder.cache(new Cache(new File(context.getCacheDir(), "secure-dns"), 1048576L));
        OkHttpClient httpClient = clientOptionsBuilder.build();
        DnsOverHttps dohRequest;
        try {
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.ready = true;
            requestBuilder.client = httpClient;
            requestBuilder.target = HttpUrl.get("https://cloudflare-dns.com/dns-query");
            // Both addresses are built from raw bytes, so getByAddress does no lookup; its
            // declared UnknownHostException is turned into an IllegalStateException below.
            requestBuilder.extras = Arrays.asList(new InetAddress[]{InetAddress.getByAddress(new byte[]{1, 1, 1, 1}), InetAddress.getByAddress(new byte[]{1, 0, 0, 1})});
            requestBuilder.ready = true;
            requestBuilder.active = true;
            dohRequest = requestBuilder.build();
        } catch (UnknownHostException ignored) {
            throw new IllegalStateException("Could not initialize Secure DNS");
        }
        DohResolver dohResolver = new DohResolver(this, dohRequest);
        OkHttpClient.Builder clientOptionsBuilder2 = new OkHttpClient.Builder();
        clientOptionsBuilder2.dns(dohResolver);
        clientOptionsBuilder2.connectTimeout(8L, TimeUnit.SECONDS);
        clientOptionsBuilder2.readTimeout(20L, TimeUnit.SECONDS);
        clientOptionsBuilder2.writeTimeout(20L, TimeUnit.SECONDS);
        // With redirects off, a 3xx response is returned to the caller as is instead of being
        // followed.
        clientOptionsBuilder2.followRedirects(false);
        clientOptionsBuilder2.followSslRedirects(false);
        NetworkInterceptor interceptor = new NetworkInterceptor(2, networkListener);
        clientOptionsBuilder2.addInterceptor(interceptor);
        this.client = clientOptionsBuilder2.build();
    }

    /**
     * Returns the first match found walking the cause chain for provider, HTTP-only, TLS and
     * status-code errors, checked in that order on each link; only then does it check offline
     * state and, on a second walk, lookup, timeout and connection failures. Example: an
     * IOException whose cause is an SSLException gives the secure-connection message even while
     * offline.
     */
    public static String errorMessage(Exception exc) {
        Throwable cause = exc;
        while (true) {
            if (cause == null) {
                break;
            }
            if (cause instanceof ProviderHttpException) {
                return cause.getMessage();
            }
            if ("The provider sends this stream over HTTP. Edit this connection and use its HTTP address.".equals(cause.getMessage())) {
                return "The provider sends this stream over HTTP. Edit this connection and use its HTTP address.";
            }
            if (cause instanceof SSLException) {
                return "Secure connection failed. Check the server address and its HTTPS support.";
            }
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                return httpErrorMessage(((HttpDataSource.InvalidResponseCodeException) cause).responseCode);
            }
            if (cause instanceof ResponseStatusException) {
                return httpErrorMessage(((ResponseStatusException) cause).status);
            }
            cause = cause.getCause();
        }
        // Offline is checked before the second walk, so without a network an UnknownHostException
        // reports the offline text instead.
        if (isOffline()) {
            return "No network connection. Connect to Wi-Fi or mobile data and try again.";
        }
        Throwable current = exc;
        while (current != null) {
            if (current instanceof UnknownHostException) {
                return "Could not resolve the server. Check its address and the Secure DNS setting.";
            }
            // OkHttp's call timeout raises an InterruptedIOException with the message "timeout";
            // SocketTimeoutException covers connect and read timeouts.
            if ((current instanceof InterruptedIOException && "timeout".equals(current.getMessage())) || (current instanceof SocketTimeoutException)) {
                return "The server took too long to respond. Try again.";
            }
            if ((current instanceof ConnectException) || (current instanceof NoRouteToHostException)) {
                return "Could not reach the provider. Check the server address and try again.";
            }
            current = current.getCause();
        }
        return "Could not load this content. Check the connection and try again.";
    }

    public static NetworkClient getInstance(Context context) {
        // Double-checked locking: the volatile field makes the fully built client visible, and the
        // lock stops two threads from building it. Only the first caller's application context is
        // used; later contexts are ignored.
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static String httpErrorMessage(int code) {
        if (code == 403) {
            return "The provider refused this request (HTTP 403). Check account access or contact the provider.";
        }
        if (code == 401) {
            return "The provider rejected sign-in (HTTP 401). Check your connection details.";
        }
        // Other codes go through SortLabels.join with the code, a prefix and a trailing period.
        return SortLabels.join(code, "The provider returned HTTP ", ".");
    }

    /**
     * Turns Media3 logging off (its level becomes Integer.MAX_VALUE under the log lock), then makes
     * sure the shared client exists.
     */
    public static void resetRetries(Context context) {
        Log.setLogLevel(Log.LOG_LEVEL_OFF);
        getInstance(context);
    }

    public static boolean isOffline() {
        // False when no client exists yet, so errorMessage never reports offline before
        // getInstance has run; state 1 counts as offline.
        return instance != null && AudioUtil.networkState(instance.context) == 1;
    }
}
