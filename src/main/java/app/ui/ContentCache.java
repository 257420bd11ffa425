/*
 * Keeps per-type catalog lists for the current connection (a ContentTab) and schedules their
 * loading off the main thread. Loads do nothing until setSource has supplied a non-null source.
 * loadItems serves a held list when one exists, queues a CachedItemsTask on workerPool when none
 * is held, and asks loadCategories for a network fetch when forced or stale. loadCategories
 * records per-type listeners and starts a fetch only for types not yet in requestedTypes.
 * setSource bumps generation and wipes every cache when the connection changes, and each task
 * created here captures generation and the source as they were when it was queued.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;

import app.accessibility.CachedItemsTask;
import app.accessibility.DispatchRunnable;
import app.accessibility.LibraryFetchCallback;
import app.content.ContentTask;
import app.content.LibraryCache;
import app.content.LibraryItem;
import app.content.LibrarySection;
import app.content.StatusInfo;
import app.core.ContentTab;

import app.util.SortComparator;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.util.AudioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class ContentCache {
    /**
     * Two threads run CachedItemsTask loads. serialExecutor has one thread, so the store-clearing
     * tasks it receives run one at a time in submission order.
     */
    public final ExecutorService workerPool;
    public final ExecutorService serialExecutor;
    public final Handler mainHandler;
    public ContentTab source;
    public final ArrayList listeners;
    public final EnumMap listenersByType;
    /**
     * Types whose network fetch has been started for the current source. Only setSource clears it
     * here, and clearCache leaves it as is.
     */
    public final HashSet requestedTypes;
    public final LibraryCache store;
    public final androidx.leanback.widget.XtreamClient grid;
    public final long createdAt;
    public final WorkspaceActivity host;
    /**
     * Held item lists per type. fetchTimes holds the matching SystemClock.elapsedRealtime values
     * that loadItems uses to judge freshness.
     */
    public final EnumMap itemsByType;
    public final EnumMap fetchTimes;
    /**
     * Incremented on every source change. Its value at submission time is passed into each
     * LibraryFetchCallback and CachedItemsTask.
     */
    public int generation;
    public StatusInfo pendingLoad;
    /**
     * While true, clearCache and loadItems skip submitting background work. The in-memory clearing
     * in clearCache still happens.
     */
    public boolean paused;
    public final LruCache channelCache;
    public final HashMap categoryIndex;
    public final HashMap seriesCache;
    public final LruCache pageCache;
    public final LruCache detailCache;

    public ContentCache(final WorkspaceActivity activity, final androidx.leanback.widget.XtreamClient client, final LibraryCache cache) {
        mainHandler = new Handler(Looper.getMainLooper());
        serialExecutor = Executors.newSingleThreadExecutor();
        workerPool = Executors.newFixedThreadPool(2);
        itemsByType = new EnumMap(XtreamContentType.class);
        fetchTimes = new EnumMap(XtreamContentType.class);
        listenersByType = new EnumMap(XtreamContentType.class);
        requestedTypes = new HashSet();
        listeners = new ArrayList();
        // LruCache counts entries by default, so these hold at most 400, 64 and 24 entries
        // respectively. All three are evicted on a source change.
        channelCache = new LruCache(400);
        categoryIndex = new HashMap();
        seriesCache = new HashMap();
        pageCache = new LruCache(64);
        detailCache = new LruCache(24);
        createdAt = SystemClock.elapsedRealtime();
        host = activity;
        grid = client;
        store = cache;
    }

    /**
     * Flattens the items of all sections, keeping each id's first occurrence in section order. For
     * example, sections [a, b] and [b, c] give [a, b, c]. A null list gives an empty result rather
     * than an exception.
     */
    public static ArrayList uniqueItems(final List categories) {
        ArrayList result = new ArrayList();
        if (categories == null) {
            return result;
        }
        HashSet seenIds = new HashSet();
        Iterator categoryIterator = categories.iterator();
        while (categoryIterator.hasNext()) {
            Iterator itemIterator = ((LibrarySection) categoryIterator.next()).items.iterator();
            while (itemIterator.hasNext()) {
                LibraryItem item = (LibraryItem) itemIterator.next();
                if (seenIds.add(item.id)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Sorts a copy, leaving the caller's list untouched. A limit of 0 or less means no cap. For
     * example, 50 items with limit 20 return the first 20 after sorting.
     */
    public static ArrayList topItems(final int limit, final ArrayList items) {
        ArrayList sorted = new ArrayList(items);
        Collections.sort(sorted, new SortComparator(12));
        if (limit > 0 && sorted.size() > limit) {
            return new ArrayList(sorted.subList(0, limit));
        }
        return sorted;
    }

    /**
     * Global listeners, kept apart from the per-type lists in listenersByType. Adding the same
     * listener twice has no effect.
     */
    public final void addListener(final ContentListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns null when no list is held for the type, for example before the first load or after
     * clearCache.
     */
    public final List itemsFor(final XtreamContentType type) {
        return (List) itemsByType.get(type);
    }

    /**
     * The store clear is queued on the serial executor, but the in-memory maps are emptied at once
     * whether or not the task was queued. requestedTypes is not reset here.
     */
    public final void clearCache() {
        LibraryCache contentCache = store;
        Objects.requireNonNull(contentCache);
        DispatchRunnable clearTask = new DispatchRunnable(17, contentCache);
        if (!paused && !serialExecutor.isShutdown()) {
            try {
                serialExecutor.execute(clearTask);
            } catch (RejectedExecutionException e) {
                // Ignore if executor is shut down
            }
        }
        itemsByType.clear();
        fetchTimes.clear();
    }

    /**
     * The listener is registered before the fetch check. It is recorded even when no new fetch is
     * started because the type was already requested.
     */
    public final void loadCategories(final XtreamContentType type, final ContentListener listener) {
        if (listener != null) {
            EnumMap map = listenersByType;
            List typeListeners = (List) map.get(type);
            if (typeListeners == null) {
                typeListeners = new ArrayList();
                map.put(type, typeListeners);
            }
            if (!typeListeners.contains(listener)) {
                typeListeners.add(listener);
            }
        }
        // A fetch starts only once per type while the type stays in requestedTypes, and only with
        // a source set. The source and generation are captured now and handed to the callback. The
        // work runs on the client's own executor, not on this class's pools.
        if (!requestedTypes.contains(type) && source != null) {
            requestedTypes.add(type);
            ContentTab currentSource = source;
            int currentGen = generation;
            LibraryFetchCallback fetchTask = new LibraryFetchCallback(this, currentGen, type, currentSource);
            androidx.leanback.widget.XtreamClient gridClient = grid;
            ((ExecutorService) gridClient.i).execute(new ContentTask(gridClient, fetchTask, currentSource, type, 1));
        }
    }

    public final void loadItems(final XtreamContentType type, final boolean forceRefresh, final ContentListener listener) {
        if (source != null) {
            List typeItems = (List) itemsByType.get(type);
            Long lastFetch = (Long) fetchTimes.get(type);
            // Lists fetched more than ten minutes ago are refreshed in the background.
            boolean isFresh = lastFetch != null && SystemClock.elapsedRealtime() - lastFetch.longValue() < 600000L;
            // A held list goes to the listener immediately with fromNetwork false. If it is stale,
            // a fetch is also requested, but with no listener registered for it.
            if (typeItems != null && !forceRefresh) {
                if (listener != null) {
                    listener.onItemsLoaded(type, typeItems, false);
                }
                if (!isFresh) {
                    loadCategories(type, null);
                    return;
                }
            } else if (forceRefresh) {
                loadCategories(type, listener);
            } else {
                int currentGen = generation;
                String cacheKey = AudioUtil.connectionKey(source);
                CachedItemsTask loadTask = new CachedItemsTask(this, cacheKey, type, currentGen, listener);
                if (!paused && !workerPool.isShutdown()) {
                    try {
                        workerPool.execute(loadTask);
                    } catch (RejectedExecutionException e) {
                        // Ignore if executor is shut down
                    }
                }
            }
        }
    }

    /**
     * Removes the listener both from the global list and from every per-type list.
     */
    public final void removeListener(final ContentListener listener) {
        listeners.remove(listener);
        Iterator listenerValues = listenersByType.values().iterator();
        while (listenerValues.hasNext()) {
            ((List) listenerValues.next()).remove(listener);
        }
    }

    public final void setSource(final ContentTab newSource) {
        boolean sourceChanged = true;
        // Any null on either side, or a difference in any of primary, secondary or tertiary,
        // counts as a change. Three matching strings keep all cached data and only replace the
        // reference.
        if (source == null || newSource == null || !((String) source.secondary).equals((String) newSource.secondary) || !((String) source.primary).equals((String) newSource.primary) || !((String) source.tertiary).equals((String) newSource.tertiary)) {
            sourceChanged = true;
        } else {
            sourceChanged = false;
        }
        source = newSource;
        // A different connection invalidates every cached result.
        if (sourceChanged) {
            generation++;
            listenersByType.clear();
            requestedTypes.clear();
            seriesCache.clear();
            categoryIndex.clear();
            itemsByType.clear();
            fetchTimes.clear();
            channelCache.evictAll();
            pageCache.evictAll();
            detailCache.evictAll();
            pendingLoad = null;
        }
    }
}
