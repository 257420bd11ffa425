/*
 * Carries one deferred player or UI event as a kind code plus a target and a payload, and run
 * casts both to the types that kind expects. The kinds remove an overlay frame, apply a
 * content-steering group update to loaded sources, forward frame sizes and audio output settings,
 * and swap the video surface. Others start audio setup, update a thread-bound value, watch and
 * classify the network type, and release a wake lock on a worker thread. Target and payload must
 * match the kind, or the cast fails with ClassCastException when the task runs.
 */
package app.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.widget.FrameLayout;

import androidx.leanback.widget.TaggedValue;
import androidx.media3.common.C;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.ContentSteeringState;
import app.adsource.PendingLoad;
import app.adsource.SourceEntry;
import app.adsource.SourceRegistry;
import app.adsource.SourceState;
import app.analytics.AnalyticsCollector;
import app.analytics.EventStamp;
import app.util.AudioUtil;
import app.callbacks.ResultsCallback;
import app.collect.ResultBuilder;
import collect.ReadOnlyList;
import app.collect.ResultMap;
import app.collect.ReadOnlyItems;
import app.common.AudioSetup;
import common.HandlerWrapper;
import app.common.DisplayInfoCallback;
import app.common.Environment;
import app.common.NetworkTypeMonitor;
import app.common.SessionUpdateTask;
import app.common.WakeLockHolder;
import app.overlay.OverlayCallback;
import app.insertion.GroupInfo;
import app.insertion.GroupParams;
import app.insertion.GroupUpdate;
import app.insertion.UpdateHandler;
import app.listen.ComponentListener;
import app.listen.NetworkReceiver;
import app.media.FrameSize;
import app.output.OutputDispatcher;
import app.player.FrameSizeEvent;
import app.player.OutputConfig;
import app.player.PlaybackCounters;
import app.player.PlayerComponent;
import app.accessibility.PlayerImpl;
import app.player.ValueTransform;
import app.request.RequestBuilder;
import app.sink.PlaybackSink;
import source.PeriodId;
import app.state.ThreadBoundValue;
import common.Checks;
import app.video.SurfaceState;

public final class PlayerEventTask implements Runnable {
    /**
     * Selects the branch in run. Kinds 0 to 11 have their own case, and any other value takes the
     * wake-lock release branch.
     */
    public final int kind;
    /**
     * Target and payload mean different things for each kind. The casts at the top of each case
     * show what each kind expects.
     */
    public final Object target;
    public final Object payload;

    public PlayerEventTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    /**
     * Reports the payload's playback counters to analytics as event 1020. The event is stamped
     * with the period the analytics queue currently points at, and an OverlayCallback built with
     * code 12 carries the counters.
     */
    private final void notifyPlayerEvent() {
        ComponentListener componentListener = (ComponentListener) this.target;
        PlaybackCounters counters = (PlaybackCounters) this.payload;
        synchronized (counters) {
        }
        PlayerComponent component = componentListener.component;
        String str = Environment.description;
        AnalyticsCollector analyticsCollector = component.player.analytics;
        EventStamp eventStamp = analyticsCollector.createEventTime((PeriodId) analyticsCollector.queue.currentPeriod);
        analyticsCollector.sendEvent(eventStamp, 1020, new OverlayCallback(eventStamp, counters, 12));
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Kind 0 detaches the given frame from the activity's root layout.
                WorkspaceActivity workspaceActivity = (WorkspaceActivity) this.target;
                FrameLayout frameLayout = (FrameLayout) this.payload;
                workspaceActivity.rootLayout.removeView(frameLayout);
                return;
            }
            case 1: {
                ResultsCallback callback = (ResultsCallback) this.target;
                GroupUpdate groupUpdate = (GroupUpdate) this.payload;
                TaggedValue binding = ((UpdateHandler) callback.target).binding;
                ContentSteeringState loaderState = (ContentSteeringState) binding.value;
                // Group updates are applied only to an active loader state, which Checks.check
                // requires before anything changes.
                Checks.check(loaderState.active);
                ReadOnlyList groups = groupUpdate.groups;
                HashSet processedIds = loaderState.handledIds;
                int size = groups.size();
                for (int i4 = 0; i4 < size; i4++) {
                    GroupInfo groupInfo = (GroupInfo) groups.get(i4);
                    String sourceId = groupInfo.sourceId;
                    GroupParams params = groupInfo.params;
                    String targetId = groupInfo.targetId;
                    // A group is cloned only when its source id has already been handled and its
                    // target id has not. Replaying the same update therefore does not clone twice,
                    // and groups whose source is not yet handled are skipped.
                    if (processedIds.contains(sourceId) && !processedIds.contains(targetId)) {
                        // builder collects the resolved URIs and builder2 the source URIs they
                        // came from, in the same order, so position i in one matches position i in
                        // the other.
                        ResultBuilder builder = new ResultBuilder(4);
                        ResultBuilder builder2 = new ResultBuilder(4);
                        ReadOnlyList sources = loaderState.sources;
                        ResultMap overrides = params.overrides;
                        int size2 = sources.size();
                        for (int i5 = 0; i5 < size2; i5++) {
                            SourceEntry sourceEntry = (SourceEntry) sources.get(i5);
                            Uri uri = sourceEntry.uris.get(sourceId);
                            String tag = sourceEntry.request.tag;
                            // This dereferences the source's URI for the group's source id,
                            // failing with NullPointerException if the source has none.
                            uri.getClass();
                            Uri resolvedUri;
                            // An override keyed by the source request's tag replaces the URI
                            // outright. Otherwise the source URI is rewritten with the group's
                            // parameters.
                            if (overrides.containsKey(tag)) {
                                resolvedUri = (Uri) overrides.get(tag);
                            } else {
                                resolvedUri = ContentSteeringState.withParams(uri, params).build();
                            }
                            // Both builders grow together, and only when a URI resolved, which
                            // keeps them aligned.
                            if (resolvedUri != null) {
                                builder.add(resolvedUri);
                                builder2.add(uri);
                            }
                        }
                        // The loaded, pending and skipped group collections are each remapped with
                        // the same URI pairs.
                        ContentSteeringState.remap(groupInfo, loaderState.loadedGroups, builder, builder2);
                        ContentSteeringState.remap(groupInfo, loaderState.pendingGroups, builder, builder2);
                        ContentSteeringState.remap(groupInfo, loaderState.skippedGroups, builder, builder2);
                        // Marking the target as handled is what makes the target-id test above
                        // skip this group in later updates.
                        processedIds.add(targetId);
                        TaggedValue listener = loaderState.listener;
                        if (listener != null) {
                            ReadOnlyItems clonedUris = builder.build();
                            ReadOnlyItems originalUris = builder2.build();
                            HashMap hashMap = ((SourceRegistry) listener.value).entries;
                            // The registry step below relies on the two lists having equal length.
                            Checks.check(clonedUris.count == originalUris.count);
                            for (int l = 0; l < clonedUris.count; l++) {
                                // Each clone reuses the source state of its original URI. The
                                // clone is recorded under the target id, joins or creates the
                                // pending load for its URI, and is then registered so that lookups
                                // by either URI reach the same state.
                                SourceState sourceState = (SourceState) hashMap.get(originalUris.get(l));
                                sourceState.getClass();
                                Uri uri2 = (Uri) clonedUris.get(l);
                                sourceState.entry.uris.put(targetId, uri2);
                                HashMap pending = sourceState.pending;
                                PendingLoad pendingLoad = (PendingLoad) pending.get(uri2);
                                if (pendingLoad == null) {
                                    pending.put(uri2, new PendingLoad(sourceState.registry, uri2, targetId));
                                } else {
                                    pendingLoad.ids.add(targetId);
                                }
                                hashMap.put(uri2, sourceState);
                            }
                        }
                    }
                }
                // The new steering state is stored only after every group is processed. The loader
                // state is then refreshed with C.TIME_UNSET as its time argument.
                loaderState.state = groupUpdate.state;
                loaderState.refresh(C.TIME_UNSET);
                return;
            }
            case 2: {
                // Kind 2 forwards the frame size to the sink's listener.
                OutputDispatcher dispatcher = (OutputDispatcher) this.target;
                FrameSize frameSize = (FrameSize) this.payload;
                ((PlaybackSink) dispatcher.sink).listener.onFrameSize(frameSize);
                return;
            }
            case 3: {
                ComponentListener componentListener = (ComponentListener) this.target;
                FrameSize frameSize = (FrameSize) this.payload;
                PlayerComponent component = componentListener.component;
                String str2 = Environment.description;
                PlayerImpl player = component.player;
                // Kind 3 stores the size on the player before sending event 25, so a listener that
                // reads player.frameSize sees the new value.
                player.frameSize = frameSize;
                player.listeners.sendEvent(25, new FrameSizeEvent(frameSize));
                return;
            }
            case 4:
                notifyPlayerEvent();
                return;
            case 5: {
                ComponentListener componentListener = (ComponentListener) this.target;
                OutputConfig outputConfig = (OutputConfig) this.payload;
                PlayerComponent component = componentListener.component;
                String str3 = Environment.description;
                // Kind 5 passes the output configuration to the player's audio output.
                OutputDispatcher.dispatch(component.player.audioOutput, outputConfig);
                return;
            }
            case 6: {
                SurfaceState surfaceState = (SurfaceState) this.target;
                SurfaceTexture texture = (SurfaceTexture) this.payload;
                SurfaceTexture oldTexture = surfaceState.texture;
                Surface oldSurface = surfaceState.surface;
                // Kind 6 wraps the new texture in a Surface and records both before any player is
                // touched.
                Surface newSurface = new Surface(texture);
                surfaceState.texture = texture;
                surfaceState.surface = newSurface;
                // The copy-on-write list lets components be added or removed while this loop runs
                // without a ConcurrentModificationException.
                for (PlayerComponent playerComponent : (CopyOnWriteArrayList<PlayerComponent>) surfaceState.components) {
                    playerComponent.player.setVideoSurface(newSurface);
                }
                // The old texture and surface are released only after every component has switched
                // to the new surface, so no player is left holding a released one.
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                    return;
                }
                return;
            }
            case 7: {
                Context context = (Context) this.target;
                AudioSetup audioSetup = (AudioSetup) this.payload;
                // Kind 7 caches the system AudioManager in AudioUtil first, so it is in place when
                // the setup starts.
                AudioUtil.audioManager = (AudioManager) context.getSystemService("audio");
                audioSetup.start();
                return;
            }
            case 8: {
                ThreadBoundValue threadBoundValue = (ThreadBoundValue) this.target;
                // Kind 8 replaces the stored value with the transform's result and posts that same
                // result to the value's handler.
                Object value = threadBoundValue.value = ((ValueTransform) this.payload).apply(threadBoundValue.value);
                SessionUpdateTask updateTask = new SessionUpdateTask(threadBoundValue, value, 1);
                HandlerWrapper clockHandler = (HandlerWrapper) threadBoundValue.handler;
                // Posting is skipped once the handler's looper thread has terminated, since
                // nothing would run the update.
                if (clockHandler.handler.getLooper().getThread().isAlive()) {
                    clockHandler.post(updateTask);
                }
                return;
            }
            case 9: {
                NetworkTypeMonitor monitor = (NetworkTypeMonitor) this.target;
                Context context = (Context) this.payload;
                // Kind 9 subscribes the monitor to connectivity-change broadcasts through a
                // NetworkReceiver built with code 1.
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(new NetworkReceiver(1, monitor), filter);
                return;
            }
            case 10: {
                NetworkReceiver receiver = (NetworkReceiver) this.target;
                Context context2 = (Context) this.payload;
                NetworkTypeMonitor monitor = (NetworkTypeMonitor) receiver.monitor;
                // Kind 10 maps the active network to one of the monitor's type codes.
                ConnectivityManager connectivityManager = (ConnectivityManager) context2.getSystemService("connectivity");
                NetworkInfo activeNetworkInfo = null;
                // With no ConnectivityManager, or when reading the active network throws
                // SecurityException, the type is reported as 0. No active network, or one that is
                // not connected, gives 1.
                boolean known = connectivityManager != null;
                if (known) {
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        known = false;
                    }
                }
                int networkType;
                if (!known) {
                    networkType = 0;
                } else if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    networkType = 1;
                } else {
                    // Transport types 1, 6 and 9 map straight to 2, 5 and 7. Types 0, 4 and 5 go
                    // on to the subtype table, and any other type gives 8.
                    int type = activeNetworkInfo.getType();
                    if (type == 1) {
                        networkType = 2;
                    } else if (type == 6) {
                        networkType = 5;
                    } else if (type == 9) {
                        networkType = 7;
                    } else if (type != 0 && type != 4 && type != 5) {
                        networkType = 8;
                    } else {
                        // Subtypes map to code 3, 4, 5 or 2. Subtype 20 gives 9 only from SDK 29
                        // and 0 before it, and any unlisted subtype gives 6. For example, subtype
                        // 13 yields 5.
                        switch (activeNetworkInfo.getSubtype()) {
                            case 1:
                            case 2:
                                networkType = 3;
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 17:
                                networkType = 4;
                                break;
                            case 13:
                                networkType = 5;
                                break;
                            case 18:
                                networkType = 2;
                                break;
                            case 20:
                                networkType = Build.VERSION.SDK_INT >= 29 ? 9 : 0;
                                break;
                            default:
                                networkType = 6;
                                break;
                        }
                    }
                }
                // From SDK 31, a result of 5 goes to the telephony display-info path instead of
                // being reported here. The callback is registered on the monitor's executor and
                // then unregistered, and on success this path returns without calling update.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context2.getSystemService("phone");
                        telephonyManager.getClass();
                        DisplayInfoCallback displayInfoCallback = new DisplayInfoCallback(monitor);
                        telephonyManager.registerTelephonyCallback(monitor.executor, displayInfoCallback);
                        telephonyManager.unregisterTelephonyCallback(displayInfoCallback);
                        return;
                    } catch (RuntimeException e4) {
                        // Any RuntimeException from the telephony service falls back to reporting
                        // 5 unchanged.
                        monitor.update(5);
                        return;
                    }
                }
                monitor.update(networkType);
                return;
            }
            case 11: {
                RequestBuilder requestBuilder = (RequestBuilder) this.target;
                AtomicBoolean enabled = (AtomicBoolean) this.payload;
                // Kind 11 reads the holder from the builder's client field and fails with
                // NullPointerException if it is missing.
                WakeLockHolder wakeLockHolder = (WakeLockHolder) requestBuilder.client;
                wakeLockHolder.getClass();
                // A named worker thread is started to run the release branch only when the flag is
                // set, so the release does not run on the calling thread.
                if (enabled.get()) {
                    new Thread(new PlayerEventTask(12, wakeLockHolder, enabled), "ExoPlayer:WakeLockManager").start();
                    return;
                }
                return;
            }
            default: {
                WakeLockHolder wakeLockHolder = (WakeLockHolder) this.target;
                AtomicBoolean enabled = (AtomicBoolean) this.payload;
                // The flag is read again under the holder's lock, since it may have changed
                // between scheduling and running. A null wake lock is skipped.
                synchronized (wakeLockHolder) {
                    if (enabled.get()) {
                        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) wakeLockHolder.wakeLock;
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                }
                return;
            }
        }
    }
}
