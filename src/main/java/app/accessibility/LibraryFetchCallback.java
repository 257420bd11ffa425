/*
 * Ties a fetch result to the cache, generation and type it was requested for, and applies it on
 * the main thread in a fixed order: clear the request mark, store the list and its fetch time,
 * queue the disk write, then notify.
 */
package app.accessibility;

import android.os.SystemClock;

import api.ApiCallback;

import app.content.ContentTask;
import app.core.ContentTab;
import app.ui.ContentCache;
import app.ui.ContentListener;

import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Receives the result of one library fetch on the main thread. A result for an older generation
 * (the connection changed meanwhile) or for a disposed cache is dropped. Otherwise the type may be
 * fetched again, the sections replace the type's list, are written to the disk cache, and reach
 * the listeners that asked for this type (once) and the general listeners.
 */
public final class LibraryFetchCallback implements ApiCallback {
    public final Object target;
    public final int generation;
    public final XtreamContentType type;
    public final ContentTab source;

    public LibraryFetchCallback(ContentCache cache, int generation, XtreamContentType type, ContentTab source) {
        this.target = cache;
        this.generation = generation;
        this.type = type;
        this.source = source;
    }

    @Override
    public void onSuccess(Object result) {
        ContentCache cache = (ContentCache) target;
        // A stale generation means the connection changed after this fetch started, so its
        // sections must not overwrite the new server's list.
        if (cache.paused || cache.generation != generation) {
            return;
        }
        // Cleared first, on success and on failure alike, so a later request for the type starts a
        // new fetch.
        cache.requestedTypes.remove(type);
        List sections = (List) result;
        cache.itemsByType.put(type, sections);
        // elapsedRealtime is monotonic, so a change to the wall clock does not alter the fetch
        // age.
        cache.fetchTimes.put(type, SystemClock.elapsedRealtime());
        cache.serialExecutor.execute(new ContentTask(this, source, type, sections, 2));
        for (ContentListener listener : listeners(cache)) {
            listener.onItemsLoaded(type, sections, true);
        }
    }

    @Override
    public void onError(Exception error) {
        ContentCache cache = (ContentCache) target;
        if (cache.paused || cache.generation != generation) {
            return;
        }
        cache.requestedTypes.remove(type);
        for (ContentListener listener : listeners(cache)) {
            // On failure the listeners only hear that the type changed, and whatever list the
            // cache already held for the type stays in place.
            listener.onTypeChanged(type);
        }
    }

    /** The type's waiting listeners (removed, they asked for this load) plus the general ones. */
    private ArrayList<ContentListener> listeners(ContentCache cache) {
        LinkedHashSet<ContentListener> all = new LinkedHashSet<>();
        // remove rather than get, so listeners waiting for this type are told once and then
        // forgotten.
        List waiting = (List) cache.listenersByType.remove(type);
        if (waiting != null) {
            all.addAll(waiting);
        }
        // The LinkedHashSet drops a listener registered both ways, so it hears the result once,
        // with waiting listeners first.
        all.addAll(cache.listeners);
        // A copy is returned, so a listener that registers or removes listeners during its
        // callback does not disturb the loop.
        return new ArrayList<>(all);
    }
}
