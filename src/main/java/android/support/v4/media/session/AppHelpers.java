/*
 * Static helpers that share no state: server address normalisation for display and comparison, the
 * exportable crash report built from CrashLog's file, JSON storage of the download queue as a
 * matched write and read pair, and small byte and integer arithmetic. displayAddress builds on
 * normalizeAddress and falls back to the trimmed input whenever normalizeAddress rejects it.
 * readDownloadQueue accepts what downloadQueueJson writes, with four fields allowed to be missing.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Static helpers for server addresses and the crash report.
 */
public final class AppHelpers {
    private AppHelpers() {
    }

    /**
     * A server address as shown to the user: the normalised address (see normalizeAddress), or the
     * trimmed text when it does not normalise. It can be typed back into the sign-in form unchanged.
     */
    public static String displayAddress(String host) {
        if (host == null) {
            return "";
        }
        String normalized = normalizeAddress(host);
        return normalized.isEmpty() ? host.trim() : normalized;
    }

    /**
     * Normalises a server address to scheme://host[:port][/path] with no trailing slash, query or
     * fragment. An address without a scheme gets http://. Returns "" when the text is empty, the
     * scheme is not http or https, or there is no host.
     */
    public static String normalizeAddress(String raw) {
        if (raw == null) {
            return "";
        }
        String text = raw.trim();
        if (text.isEmpty()) {
            return "";
        }
        if (!text.contains("://")) {
            text = "http://" + text;
        }
        URI uri;
        try {
            uri = new URI(text);
        } catch (URISyntaxException e) {
            // Text that URI cannot parse, such as an address with a space inside, counts as no
            // address.
            return "";
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        if (!("http".equals(scheme) || "https".equals(scheme)) || host == null || host.isEmpty()) {
            return "";
        }
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        // Every trailing slash goes, so "/path//" and "/path" compare equal, and a bare "/" path
        // becomes empty.
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return scheme + "://" + host.toLowerCase(Locale.ROOT) + (uri.getPort() >= 0 ? ":" + uri.getPort() : "") + path;
    }

    /**
     * The crash report that Settings exports: app and device details, then the last recorded error
     * from CrashLog with any stream path credentials and login parameters masked.
     */
    public static String crashReport(Context context) {
        StringBuilder report = new StringBuilder("GALTALIX crash report\n");
        try {
            // Any failure of the package lookup only turns this line into "App: unknown", so a
            // report is always produced.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            report.append("App: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (Exception ignored) {
            report.append("App: unknown\n");
        }
        report.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        report.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append("\n\n");
        File log = CrashLog.file(context);
        String text = null;
        try {
            // A missing file and any read failure both leave text null and end in the no-crash
            // line.
            if (log.isFile()) {
                text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        }
        if (text == null || text.trim().isEmpty()) {
            report.append("No crash has been recorded.\n");
        } else {
            report.append(text
                    .replaceAll("/(live|movie|series)/[^/\\s]+/[^/\\s]+/", "/$1/***/***/")
                    .replaceAll("(?i)(username|password)=[^&\\s]*", "$1=***"));
        }
        return report.toString();
    }

    // ---- download queue storage ----

    /** Reads the saved download queue (downloadQueueJson's JSON array). Any malformed entry throws. */
    public static java.util.List<app.download.DownloadInfo> readDownloadQueue(String json) throws org.json.JSONException {
        org.json.JSONArray array = new org.json.JSONArray(json);
        java.util.ArrayList<app.download.DownloadInfo> jobs = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject row = array.getJSONObject(i);
            app.download.DownloadInfo job = new app.download.DownloadInfo();
            // getString, getLong, getBoolean and getInt throw on a missing key, so ten fields are
            // required; the first failure aborts the whole read and no partial list is returned.
            job.id = row.getString("id");
            job.url = row.getString("url");
            job.filePath = row.getString("filePath");
            job.title = row.getString("title");
            job.thumbnailUrl = row.getString("thumbnailUrl");
            job.description = row.getString("description");
            // name, type and errorMessage default to empty text, and progress to 0.0, when absent.
            job.name = row.optString("name", "");
            job.type = row.optString("type", "");
            job.errorMessage = row.optString("errorMessage", "");
            job.bytesDownloaded = row.getLong("bytesDownloaded");
            job.totalBytes = row.getLong("totalBytes");
            job.removed = row.getBoolean("removed");
            job.state = row.getInt("state");
            job.progress = row.optDouble("progress", 0.0d);
            // Only states 1 through 5 are accepted; a 0 or a 6 fails the whole queue just like a
            // missing field.
            if (job.state < 1 || job.state > 5) {
                throw new org.json.JSONException("Unknown download state " + job.state);
            }
            jobs.add(job);
        }
        return jobs;
    }

    /** The download queue as a JSON array, every field of every job, read back by readDownloadQueue. */
    public static String downloadQueueJson(java.util.Collection<app.download.DownloadInfo> jobs) throws org.json.JSONException {
        org.json.JSONArray array = new org.json.JSONArray();
        for (app.download.DownloadInfo job : jobs) {
            org.json.JSONObject row = new org.json.JSONObject();
            // Keys match those readDownloadQueue looks up, field for field.
            row.put("id", job.id);
            row.put("url", job.url);
            row.put("filePath", job.filePath);
            row.put("title", job.title);
            row.put("thumbnailUrl", job.thumbnailUrl);
            row.put("description", job.description);
            row.put("name", job.name);
            row.put("type", job.type);
            row.put("errorMessage", job.errorMessage);
            row.put("bytesDownloaded", job.bytesDownloaded);
            row.put("totalBytes", job.totalBytes);
            row.put("removed", job.removed);
            row.put("state", job.state);
            row.put("progress", job.progress);
            array.put(row);
        }
        return array.toString();
    }

    /** XOR of len bytes of x from offsetX with len bytes of y from offsetY (Tink Bytes.xor). */
    public static byte[] xor(int offsetX, int offsetY, int len, byte[] x, byte[] y) {
        // Written as length minus len rather than offset plus len so the check itself cannot
        // overflow; a negative len is refused. Example: x of length 3, len 2 and offsetX 1 passes,
        // since 3 - 2 is not below 1.
        if (len < 0 || x.length - len < offsetX || y.length - len < offsetY) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // With x {1,2,3} read from offset 1 and y {3,3} from offset 0, the result is {2^3,
            // 3^3} = {1, 0}.
            result[i] = (byte) (x[i + offsetX] ^ y[i + offsetY]);
        }
        return result;
    }

    /** XOR of two arrays of the same length (Tink Bytes.xor). */
    public static byte[] xor(byte[] x, byte[] y) {
        if (x.length != y.length) {
            throw new IllegalArgumentException("The lengths of x and y should match.");
        }
        return xor(0, 0, x.length, x, y);
    }

    /** log2 of a power of two; ArithmeticException for any other positive value (Guava IntMath.log2, UNNECESSARY). */
    public static int log2Exact(int value) {
        // Example: 8 gives 3, while 6 throws ArithmeticException because this rounding mode
        // forbids rounding; zero and negative values throw IllegalArgumentException.
        return com.google.common.math.IntMath.log2(value, java.math.RoundingMode.UNNECESSARY);
    }

    /** p / q rounded up (Guava IntMath.divide, CEILING). */
    public static int divideRoundingUp(int p, int q) {
        // Example: 7 and 2 give 4, and -7 and 2 give -3 because ceiling rounds toward positive
        // infinity; a q of 0 throws ArithmeticException.
        return com.google.common.math.IntMath.divide(p, q, java.math.RoundingMode.CEILING);
    }
}
