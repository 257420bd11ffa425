/*
 * Completes one detail request that was tagged with the cache generation current when it was
 * issued. onSuccess compares that tag with cache.generation, stores the result by id in one of two
 * caches chosen by mode, and then notifies the page. onError skips the generation check.
 */
package app.load;

import api.ApiCallback;

import app.ui.ContentCache;
import app.ui.EpisodesLoadCallback;

/**
 * Main-thread end of a detail fetch. A result for the connection still in use is cached (mode 2
 * series info in pageCache, mode 1 movie details in detailCache) and handed to the page's
 * callback; a result for an older connection is dropped. Failures always reach the callback, so
 * its Retry works.
 */
public final class LoadTask implements ApiCallback {
    public final ContentCache cache;
    /**
     * A snapshot of cache.generation taken at request time; once the cache's value moves on, this
     * task's success does nothing.
     */
    public final int generation;
    public final int id;
    public final EpisodesLoadCallback callback;
    public final int mode;

    public LoadTask(ContentCache cache, int generation, int id, EpisodesLoadCallback callback, int mode) {
        this.cache = cache;
        this.generation = generation;
        this.id = id;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onSuccess(Object result) {
        if (generation != cache.generation) return;
        // Any mode other than 2, not only 1, is stored in detailCache.
        if (mode == 2) cache.pageCache.put(id, result);
        else cache.detailCache.put(id, result);
        // The cache is written before the callback runs, so a cache read made during onLoaded
        // already finds the result.
        callback.onLoaded(result);
    }

    @Override
    public void onError(Exception error) {
        callback.onError(error);
    }
}
