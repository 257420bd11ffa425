/*
 * Runs one small task, chosen by the integer action code, against a payload object that each
 * branch casts to the type it needs. run() is the single entry point: a few codes hand off to the
 * private helpers deliverMessage, countDown and loadImage, and the rest work inline on players,
 * views, caches, surfaces or the bandwidth estimator. The instance holds no state beyond the code
 * and payload. A payload of the wrong type for its code fails with a ClassCastException when the
 * branch casts it. Any code outside 0 to 27 takes the default branch, which expects a network
 * callback entry.
 */
package app.accessibility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.leanback.widget.RowLayoutHelper;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import com.galtalix.player.data.XtreamContentType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics.AnalyticsDispatcher;
import analytics.ListenerAction;
import app.ui.CategoryLoadCallback;
import app.player.AccountPanel;
import app.ui.SearchPanel;
import bandwidth.BandwidthEstimator;
import bandwidth.NetworkTypeListener;
import bandwidth.PercentileWindow;
import common.Checks;
import common.HandlerMessage;
import common.HandlerWrapper;
import common.ListenerRegistry;
import common.Logger;
import common.NetworkCallbackEntry;
import common.StateUpdateTask;
import concurrent.CountdownCompletion;
import controls.ControlsPanel;
import app.content.LibraryCache;
import app.content.NetworkClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.image.ImageLoader;
import media.FocusLossHandler;
import media.MediaUtil;
import playback.InactivityMonitor;
import playback.PlaybackScreen;
import playback.PlaybackTicker;
import selection.TrackSelectionController;
import app.util.SortComparator;
import spatial.SpatializerHelper;
import state.AudioSessionState;
import surface.SurfaceTextureHost;
import video.FrameScheduler;
import video.PendingCounter;
import video.VsyncCallbackPoster;

/** Runnable that performs one of several small tasks, selected by an action code, on a payload. */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); codes 0 to 27 have their own cases and every other value falls
     * to the network-type branch.
     */
    public final int action;
    /**
     * Untyped argument that each branch casts to what it needs, so the caller must pair it with
     * the matching action code.
     */
    public final Object payload;

    /**
     * Generic constructor; the caller picks the code and supplies a payload of the type that
     * code's branch casts to.
     */
    public DispatchRunnable(int action, Object payload) {
        this.action = action;
        this.payload = payload;
    }

    /**
     * Hands a queued message to its target on the current thread, for action code 2.
     */
    private final void deliverMessage() {
        QueuedMessage message = (QueuedMessage) payload;
        try {
            synchronized (message) {}
            try {
                // The target receives the message type and payload; the message object is only a
                // carrier.
                message.target.handleMessage(message.messageType, message.payload);
            } finally {
                // Runs in finally, so the message is marked processed even when the handler throws
                // and the sender is not left waiting.
                message.markAsProcessed(true);
            }
        } catch (PlaybackException e) {
            // A PlaybackException is logged and rethrown unchecked, because run() cannot declare
            // checked exceptions.
            Logger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrements a shared completion counter under its lock and settles the completion when the
     * count runs out, for action code 11.
     */
    private final void countDown() {
        CountdownCompletion completion = (CountdownCompletion) payload;
        synchronized (completion.lock) {
            // Once the completion is marked finished, further calls change nothing.
            if (!completion.finished) {
                // Example: with pendingCount 2, the first call leaves 1 and returns early, and the
                // second leaves 0 and calls complete().
                long remaining = completion.pendingCount -= 1L;
                if (remaining > 0L) {
                    return;
                }
                // Going below zero means more countdowns than expected, so the completion fails
                // with an IllegalStateException.
                if (remaining < 0L) {
                    completion.fail(new IllegalStateException());
                    return;
                }
                completion.complete();
            }
        }
    }

    /**
     * Loads the bitmap for one url, first from the disk cache and then over the network, stores
     * the result in the memory cache or the failure map, and posts it to the views still waiting
     * for it. Runs for action code 13.
     */
    private final void loadImage() {
        String url = (String) payload;
        synchronized (ImageLoader.lock) {
            List list = (List) ImageLoader.pendingViews.get(url);
            // With no waiting list nobody needs the image, so the load is skipped.
            if (list == null) {
                ImageLoader.pendingViews.remove(url);
                return;
            }
            // Skip the load when no waiting view still shows this url.
            Iterator iterator = list.iterator();
            View view;
            do {
                if (!iterator.hasNext()) {
                    ImageLoader.pendingViews.remove(url);
                    return;
                }
                // Views are held weakly; a collected view, or one whose tag now names a different
                // url, does not count as still waiting.
                view = (ImageView) ((WeakReference) iterator.next()).get();
            } while (view == null || !url.equals(view.getTag()));
        }
        File cacheDir = ImageLoader.diskCacheDir;
        Bitmap bitmap = null;
        if (cacheDir != null) {
            File file = new File(cacheDir, ImageLoader.cacheFileName(url));
            // Only non-empty cache files of at most 8 MiB (8388608 bytes) are read; anything else
            // goes straight to the network.
            if (file.isFile() && file.length() > 0L && file.length() <= 8388608L) {
                try (FileInputStream stream = new FileInputStream(file)) {
                    int size = (int) file.length();
                    byte[] data = new byte[size];
                    int offset;
                    int read;
                    // read() may return fewer bytes than asked, so the loop keeps going until the
                    // buffer is full or the stream ends early.
                    for (offset = 0; offset < size; offset += read) {
                        read = stream.read(data, offset, size - offset);
                        if (read == -1) {
                            break;
                        }
                    }
                    // A short read leaves bitmap null, so the load falls through to the network.
                    if (offset == size) {
                        // Touching the modification time marks the cache entry as recently used.
                        file.setLastModified(System.currentTimeMillis());
                        bitmap = ImageLoader.decode(data);
                    }
                } catch (Exception | OutOfMemoryError e) {}
            }
        }
        // Recorded before the network fallback so the delivery task can tell a disk hit from a
        // download.
        boolean fromDisk = bitmap != null;
        if (bitmap == null) {
            byte[] data = null;
            try {
                if (NetworkClient.instance == null) {
                    // Thrown into the catch below, so a missing network transport counts as a
                    // failed load rather than a crash.
                    throw new IllegalStateException("Network transport has not been initialized");
                }
                OkHttpClient client = NetworkClient.instance.client;
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                try (Response response = client.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    // OkHttp reports an unknown length as -1, which passes this check; the read
                    // loop below then enforces the 8 MiB cap.
                    if (response.isSuccessful() && body != null && body.contentLength() <= 8388608L) {
                        try (InputStream stream = body.source().inputStream()) {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream(32768);
                            byte[] chunk = new byte[8192];
                            boolean complete = true;
                            int read;
                            while ((read = stream.read(chunk)) != -1) {
                                // Downloads larger than 8 MiB are dropped.
                                if (buffer.size() + read > 8388608L) {
                                    complete = false;
                                    break;
                                }
                                buffer.write(chunk, 0, read);
                            }
                            if (complete) {
                                data = buffer.toByteArray();
                                // An empty body is treated the same as a failure.
                                if (data.length == 0) {
                                    data = null;
                                }
                            }
                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                data = null;
            }
            Bitmap downloaded = null;
            if (data != null) {
                downloaded = ImageLoader.decode(data);
                // Only data that decodes into a bitmap is written to disk, so the cache never gets
                // bytes that fail to decode.
                if (downloaded != null) {
                    File dir = ImageLoader.diskCacheDir;
                    if (dir != null && data.length != 0) {
                        File file = new File(dir, ImageLoader.cacheFileName(url));
                        // Writing to a temporary file and then renaming it means readers never see
                        // a half-written cache file under the real name.
                        File temp = new File(dir, file.getName() + ".tmp");
                        try (FileOutputStream stream = new FileOutputStream(temp)) {
                            stream.write(data);
                            stream.flush();
                            // If the rename fails the temporary file is deleted and the entry is
                            // simply not cached.
                            if (!temp.renameTo(file)) {
                                temp.delete();
                            }
                        } catch (Exception e) {
                            temp.delete();
                        }
                    }
                }
            }
            bitmap = downloaded;
        }
        List list;
        synchronized (ImageLoader.lock) {
            if (bitmap != null) {
                ImageLoader.memoryCache.put(url, bitmap);
                // A success clears any earlier failure time for this url, and a failure records
                // when it happened.
                ImageLoader.failedAt.remove(url);
            } else {
                ImageLoader.failedAt.put(url, System.currentTimeMillis());
            }
            // The list is removed at the end under the lock, so views that queued up during the
            // load are included in the delivery.
            list = (List) ImageLoader.pendingViews.remove(url);
        }
        if (bitmap != null && list != null) {
            // Views are updated through the main-thread handler; nothing is posted when the load
            // failed or no list remains.
            ImageLoader.mainHandler.post(new ImageDeliveryTask(list, url, bitmap, fromDisk));
        }
    }

    @Override
    public final void run() {
        // Each case returns on its own, so no branch falls through into the next.
        switch (action) {
            case 0:
                {
                    PlayerFacade player = (PlayerFacade) payload;
                    AudioSessionState state = player.audioSessionState;
                    Context context = player.context;
                    // The audio manager returns -1 when it cannot create a session id, and that is
                    // stored as 0.
                    int sessionId = MediaUtil.getAudioManager(context).generateAudioSessionId();
                    if (sessionId == -1) {
                        sessionId = 0;
                    }
                    Looper looper = Looper.myLooper();
                    Object current;
                    // The current value is read from whichever copy belongs to the calling looper;
                    // checkState throws if the caller is on neither the app looper nor the
                    // background looper.
                    if (looper == ((HandlerWrapper) state.appHandler).handler.getLooper()) {
                        current = state.appValue;
                    } else {
                        Checks.checkState(looper == ((HandlerWrapper) state.backgroundHandler).handler.getLooper());
                        current = state.backgroundValue;
                    }
                    // Nothing is sent unless the session id actually changed.
                    if (((Integer) current).intValue() != sessionId) {
                        Integer value = sessionId;
                        state.backgroundValue = value;
                        StateUpdateTask update = new StateUpdateTask(state, value, 0);
                        HandlerWrapper appHandler = (HandlerWrapper) state.appHandler;
                        // The update goes to the app handler only while its thread is alive, so a
                        // dead looper does not swallow it.
                        if (appHandler.handler.getLooper().getThread().isAlive()) {
                            appHandler.post(update);
                        }
                        HandlerWrapper internalHandler = player.internalPlayer.handler;
                        HandlerMessage message = internalHandler.obtainMessage(40, sessionId, 0);
                        Handler handler = internalHandler.handler;
                        Message androidMessage = message.message;
                        // Sent to the front of the queue so the internal player handles message 40
                        // with the new id before work already queued; the wrapper is recycled once
                        // its Android message has been handed off.
                        handler.sendMessageAtFrontOfQueue(androidMessage);
                        message.recycle();
                    }
                    return;
                }
            case 1:
                {
                    AnalyticsDispatcher dispatcher = ((PlayerInternal) payload).analyticsDispatcher;
                    // Sends analytics event 1034 with a notifier built from code 17, stamped with
                    // the dispatcher's current event time.
                    dispatcher.sendEvent(dispatcher.currentEventTime(), 1034, new EventNotifier(17));
                    return;
                }
            case 2:
                deliverMessage();
                return;
            case 3:
                {
                    AnalyticsDispatcher dispatcher = (AnalyticsDispatcher) payload;
                    dispatcher.sendEvent(dispatcher.currentEventTime(), 1028, new EventNotifier(26));
                    // Listeners are released only after the final event 1028 has gone out, so they
                    // still receive it.
                    dispatcher.listeners.release();
                    return;
                }
            case 4:
                ((PlaybackTicker) payload).tick();
                return;
            case 5:
                {
                    ListenerRegistry registry = (ListenerRegistry) payload;
                    // The event is sent only on the registry's own thread; from any other thread
                    // this call does nothing.
                    if (Thread.currentThread() == registry.thread) {
                        registry.sendEvent(-1, new ListenerAction(25));
                    }
                    return;
                }
            case 6:
                {
                    InactivityMonitor monitor = (InactivityMonitor) payload;
                    // After five minutes the screen is flagged for a reload.
                    if (monitor.elapsedMs >= 300000L) {
                        ((PlaybackScreen) monitor.owner.screen).reloadNeeded = true;
                        // Resetting the counter means the screen is flagged at most once per
                        // five-minute window.
                        monitor.elapsedMs = 0L;
                    }
                    return;
                }
            case 7:
                {
                    DefaultTimeBar timeBar = (DefaultTimeBar) payload;
                    // The served DefaultTimeBar ends a key scrub itself (its own delayed stopScrubbing).
                    timeBar.getClass();
                    return;
                }
            case 8:
                ((ControlsPanel) payload).update();
                return;
            case 9:
                ((PlayerView) payload).invalidate();
                return;
            case 10:
                ((RowLayoutHelper) payload).refreshLayout();
                return;
            case 11:
                countDown();
                return;
            case 12:
                {
                    Runnable task = (Runnable) payload;
                    // This lowers the priority of the thread running the task and leaves it that
                    // way after the task returns.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    task.run();
                    return;
                }
            case 13:
                loadImage();
                return;
            case 14:
                {
                    // Trims the cache directory to 48 MiB once it exceeds 64 MiB.
                    File dir = (File) payload;
                    // Creates the directory if it is missing; listFiles returns null when the
                    // directory cannot be read, and then nothing is trimmed.
                    dir.mkdirs();
                    try {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            long total = 0L;
                            for (File file : files) {
                                total += file.length();
                            }
                            if (total > 67108864L) {
                                // Files are deleted in SortComparator order until the running
                                // total is at most 48 MiB. For example, a 70 MiB total drops files
                                // from the front of the sorted array until 48 MiB or less remains.
                                Arrays.sort(files, new SortComparator(11));
                                for (File file : files) {
                                    // Checked before each delete, so trimming stops as soon as the
                                    // total is low enough. With four 10 MiB files out of 70 MiB,
                                    // the total goes 60, 50, 40, and then three deletions are
                                    // enough.
                                    if (total <= 50331648L) {
                                        return;
                                    }
                                    total -= file.length();
                                    file.delete();
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {}
                    return;
                }
            case 15:
                ((AccountPanel) payload).open = false;
                return;
            case 16:
                {
                    ((EditText) payload).requestFocus();
                    return;
                }
            case 17:
                {
                    // If the directory cannot be listed nothing is deleted.
                    File[] files = ((LibraryCache) payload).directory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String name = file.getName();
                            // Only files with these three library prefixes are removed; any other
                            // file in the directory stays.
                            if (name.startsWith("live_library_") || name.startsWith("movie_library_")
                                    || name.startsWith("series_library_")) {
                                file.delete();
                            }
                        }
                    }
                    return;
                }
            case 18:
                {
                    SearchPanel panel = (SearchPanel) payload;
                    HashSet pending = panel.disabledTypes;
                    // The set is copied before it is cleared, so changes loadItems makes to
                    // disabledTypes cannot disturb the loop, and a type added back during loading
                    // stays pending.
                    HashSet<XtreamContentType> types = new HashSet<>(pending);
                    pending.clear();
                    for (XtreamContentType type : types) {
                        panel.workspace.libraryRepo.loadItems(type, true, panel);
                    }
                    // Results are refreshed once after every type has been asked to reload.
                    panel.refreshResults();
                    return;
                }
            case 19:
                {
                    SearchPanel panel = (SearchPanel) payload;
                    HashSet pending = panel.disabledTypes;
                    HashSet<XtreamContentType> types = new HashSet<>(pending);
                    pending.clear();
                    for (XtreamContentType type : types) {
                        panel.workspace.libraryRepo.loadItems(type, true, panel);
                    }
                    panel.refreshResults();
                    return;
                }
            case 20:
                ((CategoryLoadCallback) payload).owner.onClear();
                return;
            case 21:
                {
                    ((LinearLayout) payload).requestFocus();
                    return;
                }
            case 22:
                {
                    TrackSelectionController selector = (TrackSelectionController) payload;
                    // The invalidation is sent only on API 32 and higher, when audio channels are
                    // constrained and a spatializer is present and available.
                    if (selector.parameters.constrainAudioChannels && Build.VERSION.SDK_INT >= 32) {
                        SpatializerHelper spatializer = selector.spatializer;
                        if (spatializer != null && spatializer.available) {
                            PlayerInternal listener = (PlayerInternal) selector.invalidationListener;
                            if (listener != null) {
                                // Sends message 10 to the player's handler; with no listener set,
                                // nothing happens.
                                listener.handler.obtainMessage(10, null).sendToTarget();
                            }
                        }
                    }
                    return;
                }
            case 23:
                ((FrameScheduler) payload).listener.onFrame();
                return;
            case 24:
                ((PendingCounter) payload).pending--;
                return;
            case 25:
                {
                    VsyncCallbackPoster poster = (VsyncCallbackPoster) payload;
                    // Registers the poster as its own vsync callback with its choreographer.
                    poster.choreographer.postVsyncCallback(poster);
                    return;
                }
            case 26:
                {
                    SurfaceTextureHost host = (SurfaceTextureHost) payload;
                    Surface surface = host.surface;
                    // Players detach their video output before the surface is released, so none
                    // keeps rendering into it; if there is no surface, no listener is called.
                    if (surface != null) {
                        for (PlayerSurfaceListener listener : (CopyOnWriteArrayList<PlayerSurfaceListener>) host.surfaceListeners) {
                            listener.player.setVideoOutput(null);
                        }
                    }
                    SurfaceTexture texture = host.surfaceTexture;
                    if (texture != null) {
                        // The texture is released before the surface, and both fields are then
                        // nulled, so a second run finds nothing to release.
                        texture.release();
                    }
                    if (surface != null) {
                        surface.release();
                    }
                    host.surfaceTexture = null;
                    host.surface = null;
                    return;
                }
            case 27:
                {
                    FocusLossHandler handler = (FocusLossHandler) payload;
                    // The player state is updated only while focus is still marked active, so a
                    // stale post after focus has changed does nothing.
                    if (handler.focusState.active) {
                        handler.owner.player.updateState(3, false);
                    }
                    return;
                }
            default:
                {
                    NetworkCallbackEntry entry = (NetworkCallbackEntry) payload;
                    // The listener is held weakly; once it has been collected the callback is
                    // dropped.
                    NetworkTypeListener listener = (NetworkTypeListener) entry.listenerRef.get();
                    if (listener != null) {
                        int networkType = entry.observer.getNetworkType();
                        BandwidthEstimator estimator = listener.estimator;
                        synchronized (estimator) {
                            int previousType = estimator.networkType;
                            // Acts only when no type has been recorded yet or resetting on change
                            // is enabled, and only if the type really changed or the country is
                            // still unknown.
                            if ((previousType == 0 || estimator.resetOnNetworkChange)
                                    && (previousType != networkType || estimator.countryCode == null)) {
                                estimator.networkType = networkType;
                                // For network types 1, 0 and 8 the new type is recorded, but the
                                // estimate and sample window are not reset.
                                if (networkType != 1 && networkType != 0 && networkType != 8) {
                                    if (estimator.countryCode == null) {
                                        Context context = estimator.context;
                                        String country;
                                        TelephonyManager telephony;
                                        String networkCountryIso;
                                        // The country comes from the telephony network ISO code
                                        // when available, and otherwise from the default locale,
                                        // uppercased either way.
                                        if (context != null
                                                && (telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                                != null
                                                && !TextUtils.isEmpty(networkCountryIso = telephony.getNetworkCountryIso())) {
                                            country = MediaUtil.toUpperInvariant(networkCountryIso);
                                        } else {
                                            country = MediaUtil.toUpperInvariant(Locale.getDefault().getCountry());
                                        }
                                        estimator.countryCode = country;
                                    }
                                    estimator.bitrateEstimate = estimator.initialEstimateFor(networkType);
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    // Reports elapsed time since the current sample started only
                                    // while streams are active, otherwise 0, along with the bytes
                                    // counted so far and the new initial estimate.
                                    estimator.notifySample(estimator.activeStreams > 0 ? (int) (elapsedRealtime - estimator.sampleStartMs) : 0,
                                            estimator.sampleBytes, estimator.bitrateEstimate);
                                    // The sample window and totals restart from now, so bytes from
                                    // the old network do not skew the new estimate.
                                    estimator.sampleStartMs = elapsedRealtime;
                                    estimator.sampleBytes = 0L;
                                    estimator.totalBytes = 0L;
                                    estimator.totalElapsedMs = 0L;
                                    PercentileWindow percentile = estimator.percentile;
                                    // The percentile window is emptied and its order, index and
                                    // weight are reset so it starts over.
                                    percentile.samples.clear();
                                    percentile.sortOrder = -1;
                                    percentile.nextSampleIndex = 0;
                                    percentile.totalWeight = 0;
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Builds the action-1 task that sends an analytics event; the int argument is ignored.
     */
    public DispatchRunnable(PlayerInternal player, int unused) {
        action = 1;
        payload = player;
    }

    /**
     * Builds the action-2 task that delivers a message; only the message is kept, not the player.
     */
    public DispatchRunnable(PlayerInternal player, QueuedMessage message) {
        action = 2;
        payload = message;
    }
}
