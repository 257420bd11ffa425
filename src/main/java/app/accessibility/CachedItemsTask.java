/*
 * Captures the cache generation at creation so that a result arriving after the connection has
 * changed is thrown away.
 */
package app.accessibility;

import app.ui.ContentCache;
import app.ui.ContentListener;

import com.galtalix.player.data.XtreamContentType;

import java.util.List;

/**
 * Reads a type's library from the disk cache on the worker pool and answers on the main thread.
 * A cached library is shown at once and then refreshed from the server (it has no fetch time, so
 * it counts as stale); with nothing cached the server is asked and the listener waits for it.
 */
public final class CachedItemsTask implements Runnable {
    public final ContentCache cache;
    public final String key;
    public final XtreamContentType type;
    public final int generation;
    public final ContentListener listener;

    public CachedItemsTask(ContentCache cache, String key, XtreamContentType type, int generation, ContentListener listener) {
        this.cache = cache;
        this.key = key;
        this.type = type;
        this.generation = generation;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs on the worker: only the load happens here, and every cache field is touched after
        // posting to the main handler.
        List sections = cache.store.load(key, type);
        cache.mainHandler.post(() -> deliver(sections));
    }

    private void deliver(List sections) {
        // Paused caches and results from an older generation are dropped without telling the
        // listener.
        if (cache.paused || cache.generation != generation) {
            return;
        }
        List current = cache.itemsFor(type);
        if (current != null) {
            // The server answered while the file was read; its list is newer.
            if (listener != null) {
                listener.onItemsLoaded(type, current, false);
            }
            return;
        }
        // Nothing cached: the listener is handed to the server load and is answered only when that
        // load finishes.
        if (sections.isEmpty()) {
            cache.loadCategories(type, listener);
            return;
        }
        cache.itemsByType.put(type, sections);
        if (listener != null) {
            listener.onItemsLoaded(type, sections, false);
        }
        // Refreshes with no listener, since this listener already has the cached list.
        cache.loadCategories(type, null);
    }
}
