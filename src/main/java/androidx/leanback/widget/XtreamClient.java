/*
 * Groups unrelated roles selected by constructor overload: an Xtream API client that runs requests
 * on background pools and posts results to the main thread, a builder that collects keyset
 * primitives under output prefixes, a holder for an episode's image, plot and duration parsed from
 * JSON, and a builder of registration maps that refuses conflicting entries. Each method casts the
 * shared fields to the types its own role's constructor stored, so a method must only be called on
 * an object built by that role's constructor.
 */
package androidx.leanback.widget;

import android.os.Handler;
import android.os.Looper;

import api.ApiCallback;
import api.ApiRequest;

import app.accessibility.TaskRunnable;
import app.content.NamedThreadFactory;
import app.content.NetworkClient;
import app.content.ResponseStatusException;
import app.content.ServerPrefs;
import app.content.StreamParser;
import app.core.ContentTab;
import app.core.StreamUrlBuilder;
import app.primitive.PrefixKey;
import app.primitive.SetEntry;

import com.google.crypto.tink.proto.Keyset;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One class serving several unrelated roles, named after its main one, the Xtream API client; the
 * constructor picks the role and the four Object fields mean different things in each, so every
 * reader casts them.
 */
public final class XtreamClient {
    /**
     * Each constructor sets only what its role uses: the primitive builder leaves k null until a
     * primary is added and never sets l, and the episode role leaves l null.
     */
    public Object i;
    public Object j;
    public Object k;
    public Object l;

    /**
     * The Xtream API client: i runs the API jobs (library loads, detail fetches, account checks),
     * j the parallel fetches of one library load, k is the main-thread handler the results are
     * delivered on, and l the server preferences.
     */
    public XtreamClient(ServerPrefs serverConfig) {
        // At most three API jobs run at once and later ones queue; the fetch pool starts a thread
        // per concurrent fetch and reuses idle ones.
        this.i = Executors.newFixedThreadPool(3, new NamedThreadFactory("xtream-api", 0));
        this.j = Executors.newCachedThreadPool(new NamedThreadFactory("xtream-fetch", 0));
        // Bound to the main looper, so everything posted through k runs on the UI thread.
        this.k = new Handler(Looper.getMainLooper());
        this.l = serverConfig;
    }

    /**
     * Xtream client role: GETs url with the shared client (Secure DNS, client identity, no
     * redirects) and hands the UTF-8 body to the parser. A reply that is not 2xx throws a
     * ResponseStatusException; every IOException leaves wrapped in a RuntimeException.
     */
    public static Object getAndParse(String url, StreamParser parser) {
        NetworkClient network = NetworkClient.instance;
        // The shared client must be set up before any request; until then every call fails here
        // rather than on a null reference.
        if (network == null) {
            throw new IllegalStateException("NetworkClient is not initialised");
        }
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response after parsing, or as soon as the status check or
        // the parser throws, so the parser must finish reading before it returns.
        try (Response response = network.client.newCall(request).execute()) {
            // isSuccessful means a status from 200 to 299, so any other final status throws.
            if (!response.isSuccessful()) {
                throw new ResponseStatusException(response.code());
            }
            // The body is always decoded as UTF-8, whatever charset the reply declares.
            return parser.parse(new InputStreamReader(response.body().byteStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Xtream client role: runs the unit against the connection's server (its own address, or the
     * stored server when it has none).
     */
    public Object runOnServer(ContentTab credentials, ApiRequest unit) throws Exception {
        // When the connection's own address normalises to empty, the host comes from the server
        // preferences held in l.
        String host = StreamUrlBuilder.normalizeHost((String) credentials.primary);
        if (host.isEmpty()) {
            host = ((ServerPrefs) this.l).resolveHost();
        }
        // The unit gets a fresh URL builder on every call plus the original credentials, and its
        // result or exception passes straight back to the caller.
        return unit.run(new StreamUrlBuilder(host, 2), credentials);
    }

    /** Xtream client role: delivers a result to the callback on the main thread. */
    public void postResult(ApiCallback callback, Object result) {
        ((Handler) this.k).post(new TaskRunnable(16, callback, result));
    }

    /** Xtream client role: delivers a failure to the callback on the main thread. */
    public void postError(ApiCallback callback, Exception error) {
        ((Handler) this.k).post(new TaskRunnable(15, callback, error));
    }

    /**
     * Builder of a set of primitives for one primitive class (Tink PrimitiveSet.Builder): i is the
     * class, j the entries by output prefix (null once built), k the primary entry, l the
     * annotations.
     */
    public XtreamClient(Class primitiveClass) {
        // j starts as an empty concurrent map, while k, the primary, stays null.
        this.i = primitiveClass;
        this.j = new ConcurrentHashMap();
    }

    /**
     * Adds the primitives of one ENABLED key under the key's output prefix, and makes the entry
     * the primary one when isPrimary is set.
     */
    public void addPrimitive(Object fullPrimitive, Object legacyPrimitive, Keyset.Key key, boolean isPrimary) throws GeneralSecurityException {
        ConcurrentHashMap entries = (ConcurrentHashMap) this.j;
        // Once j has been cleared, no further primitive can be added.
        if (entries == null) {
            throw new IllegalStateException("addPrimitive cannot be called after build");
        }
        byte[] prefix;
        switch (key.getOutputPrefixType()) {
            case TINK:
                // A TINK prefix is marker byte 1 followed by the key id as four big-endian bytes:
                // key id 0x00000102 gives 01 00 00 01 02.
                prefix = ByteBuffer.allocate(5).put((byte) 1).putInt(key.getKeyId()).array();
                break;
            case LEGACY:
            case CRUNCHY:
                // LEGACY and CRUNCHY share one layout, marker byte 0 followed by the same four id
                // bytes, so keys of these two types with equal ids get the same prefix.
                prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(key.getKeyId()).array();
                break;
            case RAW:
                // RAW keys have an empty prefix, so all RAW keys land in one shared list.
                prefix = new byte[0];
                break;
            default:
                throw new GeneralSecurityException("unknown output prefix type");
        }
        SetEntry entry = new SetEntry(fullPrimitive, legacyPrimitive, prefix, key.getStatus(), key.getOutputPrefixType(), key.getKeyId());
        PrefixKey prefixKey = new PrefixKey(prefix);
        List previous = (List) entries.get(prefixKey);
        // Copy on write: the old list is copied, extended and published as a new unmodifiable
        // list, so a list read earlier never changes, and entries keep their insertion order.
        ArrayList list = previous == null ? new ArrayList() : new ArrayList(previous);
        list.add(entry);
        entries.put(prefixKey, Collections.unmodifiableList(list));
        if (isPrimary) {
            // Only one entry may be primary; asking for a second primary throws.
            if (this.k != null) {
                throw new IllegalStateException("you cannot set two primary primitives");
            }
            this.k = entry;
        }
    }

    /**
     * Episode details for the detail page: i is the image URL, j the plot and k the duration text,
     * each "" when unknown.
     */
    public XtreamClient(String image, String plot, String duration) {
        this.i = image;
        this.j = plot;
        this.k = duration;
    }

    /**
     * Reads the image, plot and duration that FetchTask keeps in an episode's detail as a small
     * JSON object. Unreadable detail gives "" for all three.
     */
    public static XtreamClient episodeMeta(app.content.LibraryItem episode) {
        org.json.JSONObject meta;
        try {
            meta = new org.json.JSONObject(episode.detail);
        } catch (org.json.JSONException e) {
            meta = new org.json.JSONObject();
        }
        // Example: detail {"plot":"x"} gives image "", plot "x" and duration "".
        return new XtreamClient(meta.optString("movie_image", ""), meta.optString("plot", ""), meta.optString("duration", ""));
    }

    /** The episode role's runtime for display, e.g. "42 min"; "" when unknown. */
    public String runtimeText() {
        // k holds the raw duration text; the formatting, and what empty input produces, are left
        // to fmtRun.
        return app.ui.ContentDetailPage.fmtRun((String) this.k);
    }

    /**
     * Builder of the key serialization registry (Tink SerializationRegistry.Builder), kind 14 an
     * empty one: i holds the key parsers by ParserKey, j the key serializers, k the parameters
     * serializers and l the class registrations, each by its registration key.
     */
    public XtreamClient(int kind) {
        this.i = new java.util.HashMap();
        this.j = new java.util.HashMap();
        this.k = new java.util.HashMap();
        this.l = new java.util.HashMap();
    }

    /** Serialization registry builder role, starting from the registrations of a snapshot. */
    public XtreamClient(app.backup.KeyManagerSnapshot snapshot) {
        // Each map is copied, so registrations made through this builder leave the snapshot's own
        // maps unchanged.
        this.i = new java.util.HashMap(snapshot.parsers);
        this.j = new java.util.HashMap(snapshot.serializers);
        this.k = new java.util.HashMap(snapshot.derivers);
        this.l = new java.util.HashMap(snapshot.classRefs);
    }

    public void registerParser(app.backup.KeyParser parser) throws GeneralSecurityException {
        // Parsers are keyed by serialization class and type URL together.
        register(this.i, new app.backup.ParserKey(parser.serializationClass, parser.typeUrl), parser);
    }

    public void registerSerializer(app.backup.KeySerializer serializer) throws GeneralSecurityException {
        // The key is a two-element list; lists compare element by element, so another list of the
        // same two classes finds this entry.
        register(this.j, java.util.Arrays.asList(serializer.keyClass, serializer.serializationClass), serializer);
    }

    public void registerDeriver(app.backup.KeyDeriver deriver) throws GeneralSecurityException {
        register(this.k, java.util.Arrays.asList(deriver.parametersClass, deriver.serializationClass), deriver);
    }

    public void registerClassRef(app.backup.PrimitiveClassRef classRef) throws GeneralSecurityException {
        register(this.l, classRef.primitiveClass, classRef);
    }

    /** A second, different registration under a key already taken is refused. */
    private static void register(Object map, Object key, Object value) throws GeneralSecurityException {
        java.util.HashMap registrations = (java.util.HashMap) map;
        Object existing = registrations.get(key);
        // An equal value under the same key is accepted and simply stored again, so repeating a
        // registration does no harm; only a differing value throws.
        if (existing != null && !existing.equals(value)) {
            throw new GeneralSecurityException("Attempt to register non-equal serialization object for already existing key " + key);
        }
        registrations.put(key, value);
    }
}
