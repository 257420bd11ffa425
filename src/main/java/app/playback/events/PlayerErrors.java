/*
 * Static helpers for the player screen. They turn a playback failure into a user message, decide
 * whether a failure is worth retrying, hold two buffer policies, and build a deduplicated
 * continue-watching list. Both the message and retry logic depend on whether the stream URL is
 * HTTP(S): local files get their own messages and are never retried. isNonRetryable walks the
 * whole cause chain, so a client error wrapped in another exception still blocks a retry.
 */
package app.playback.events;

import app.util.SortComparator;

import app.content.LibraryItem;
import app.content.NetworkClient;
import app.content.WatchProgress;

import com.galtalix.player.data.XtreamContentType;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLException;

import androidx.media3.common.PlaybackException;

import androidx.media3.datasource.HttpDataSource.CleartextNotPermittedException;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;

public abstract class PlayerErrors {

    /** Static error-handling and retry policy for the player screen. */

    public static final LoadPolicy DEFAULT_POLICY = new LoadPolicy(2000, 8000, 500, 1000, 0, false);

    /**
     * Larger buffers, plus a 30000 back buffer kept from a keyframe.
     */
    public static final LoadPolicy LONG_POLICY = new LoadPolicy(
            20000,
            60000,
            1000,
            2500,
            30000,
            true
    );

    /**
     * Appends to output without clearing it. A null collection, null entries, entries with a null
     * item type, and entries not in progress are all skipped.
     */
    public static void appendPlayable(
            ArrayList<WatchProgress> output,
            Collection<WatchProgress> source
    ) {
        if (source == null) return;
        for (WatchProgress entry : source) {
            if (entry != null && entry.item.type != null && entry.isInProgress()) output.add(entry);
        }
    }

    /**
     * Order matters. For local files, any 2xxx code returns the read-failure message first, so the
     * file-not-found, permission and content-type messages are reached only for HTTP(S) URLs. A
     * null error, and any code not matched here, goes to the network client's message.
     */
    public static String errorMessage(String streamUrl, PlaybackException error) {
        if (!isHttpUrl(streamUrl) && error != null && error.errorCode >= 2000 && error.errorCode < 3000) {
            return "This media file could not be read. Go back to the library or download it again.";
        } else if (error != null && error.errorCode == PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND) {
            return "This media file is unavailable. Go back and download it again or choose another stream.";
        } else if (error != null && error.errorCode == PlaybackException.ERROR_CODE_IO_NO_PERMISSION) {
            return "This media file cannot be opened. Go back and download it again.";
        } else if (error != null && error.errorCode == PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE) {
            return "The provider returned a page instead of playable media. Check access or choose another stream.";
        } else if (error != null && error.errorCode >= 3000 && error.errorCode < 4000) {
            return "This stream has an unsupported or damaged media format. Try another stream.";
        } else if (error != null && error.errorCode >= 4000 && error.errorCode < 6000) {
            return "This device could not decode this stream. Try another stream or format.";
        } else if (error != null && error.errorCode >= 6000 && error.errorCode < 7000) {
            return "This stream requires content protection that is unavailable on this device.";
        } else {
            return app.content.NetworkClient.errorMessage(error);
        }
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
    }

    /**
     * Compares against the exact enum constant names. A null type gives false.
     */
    public static boolean isMovieOrEpisode(String type) {
        return XtreamContentType.MOVIE.name().equals(type) || XtreamContentType.EPISODE.name().equals(type);
    }

    public static boolean isNonRetryable(Throwable error) {
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current instanceof InvalidResponseCodeException) {
                int code = ((InvalidResponseCodeException) current).responseCode;
                // HTTP 4xx counts as permanent except 408 and 429. For example, 404 blocks a
                // retry, while 429 does not unless another cause in the chain matches.
                if (code >= 400 && code < 500 && code != 408 && code != 429) return true;
            }
            // TLS failures, unknown hosts, missing files, blocked cleartext, permission errors,
            // and a cause with exactly this message text are also treated as permanent.
            if (current instanceof SSLException || current instanceof UnknownHostException || current instanceof FileNotFoundException || current instanceof CleartextNotPermittedException || current instanceof SecurityException || "The provider sends this stream over HTTP. Edit this connection and use its HTTP address.".equals(current.getMessage())) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<WatchProgress> mergeUnique(
            Collection<WatchProgress> first,
            Collection<WatchProgress> second,
            int limit
    ) {
        ArrayList<WatchProgress> all = new ArrayList<>();
        // A zero or negative limit returns an empty list before either input is read.
        if (limit <= 0) return all;
        appendPlayable(all, first);
        appendPlayable(all, second);
        // Sorting happens before deduplication, so for each key the entry that comes first under
        // this comparator is the one kept.
        Collections.sort(all, new SortComparator(6));
        HashSet<String> seen = new HashSet<>();
        ArrayList<WatchProgress> merged = new ArrayList<>();
        for (WatchProgress entry : all) {
            // The key combines type name and id, so the same id under two types is kept twice. The
            // loop stops as soon as limit entries are collected.
            if (seen.add(entry.item.type.name() + ":" + entry.item.id)) merged.add(entry);
            if (merged.size() >= limit) break;
        }
        return merged;
    }

    public static int indexOfItem(List<app.content.LibraryItem> entries, app.content.LibraryItem selected) {
        // Matches by id, not by reference. Null entries are skipped and the first match wins. Null
        // inputs return -1.
        if (entries == null || selected == null) return -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) != null && entries.get(i).id == selected.id) return i;
        }
        return -1;
    }

    public static boolean shouldRetry(String streamUrl, PlaybackException error) {
        // Only HTTP(S) streams with a non-null error whose cause chain is retryable get this far.
        // The code must then be one of the six listed I/O, timeout, behind-live-window or
        // bad-status codes.
        if (!isHttpUrl(streamUrl) || error == null || isNonRetryable(error)) return false;
        return error.errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED || error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED || error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT || error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW || error.errorCode == PlaybackException.ERROR_CODE_TIMEOUT || error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS;
    }
}
