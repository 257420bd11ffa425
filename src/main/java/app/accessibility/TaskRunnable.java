/*
 * Packs one of many deferred actions into a Runnable. type selects the action, and target and
 * payload are cast to whatever that case needs, so a mismatched pair throws ClassCastException
 * when run. Cases apply player state updates, forward media metrics, follow audio routing, drive
 * playlist and chunk loading, change the download queue and update screens. Cases 8 and 26 create
 * further instances, of types 9 and 18.
 */
package app.accessibility;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Handler;
import android.widget.ScrollView;

import androidx.media3.common.C;
import androidx.media3.ui.PlayerView;

import com.galtalix.player.PlayerActivity;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import analytics.EventAction;
import analytics.EventCollector;
import analytics.MetricsReporter;
import api.ApiCallback;
import app.content.LibraryItem;
import app.content.ProviderHttpException;
import audio.AudioOutput;
import audio.DeviceCallback;
import audio.OutputCapabilities;
import audio.SinkCallback;
import app.player.AudioCapabilitiesTracker;
import common.Checks;
import decoder.FormatHolder;
import app.download.DownloadInfo;
import app.download.DownloadQueue;
import extractor.StreamMap;
import app.update2.UpdateManager;
import app.update2.UpdateManifest;
import okhttp3.Call;
import media.AudioAttributes;
import media.Period;
import media.Timeline;
import playlist.PlaylistBundle;
import playlist.PlaylistLoader;
import androidx.recyclerview.widget.RecyclerView;
import source.ExtractingPeriod;
import source.MediaPeriodId;
import streaming.Chunk;
import streaming.ChunkSource;
import streaming.PreloadController;
import streaming.StreamHost;
import app.ui.FavoritesSection;
import app.ui.CategoryRow;
import app.ui.ContentDetailPage;
import app.ui.DownloadItemHolder;
import app.ui.ItemActionListener;
import app.ui.EpisodeListAdapter;
import app.ui.MessageTask;
import app.ui.SectionType;
import app.ui.SearchPanel;
import app.ui.SettingsPage;
import util.Callback;

/** Runs one of several deferred actions, selected by {@code type}, on {@code target} with {@code payload}. */
public final class TaskRunnable implements Runnable {
  /**
   * Chooses the case in run; values 0 to 28 have their own case, and any other value takes the
   * default.
   */
  public final int type;
  public final Object target;
  public final Object payload;

  public TaskRunnable(int type, Object target, Object payload) {
    this.type = type;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0: {
        PlayerImpl player = (PlayerImpl) this.target;
        PlaybackUpdate update = (PlaybackUpdate) this.payload;
        // Each update carries a number of acknowledgements. The state is applied only when the
        // player's pending count reaches zero, but a reason is latched as soon as any update
        // supplies one.
        int pendingAcks = player.pendingAcks -= update.acks;
        if (update.hasReason) {
          player.pendingReason = update.reason;
          player.hasPendingReason = true;
        }
        if (pendingAcks == 0) {
          PlaybackState newState = (PlaybackState) update.playbackInfo;
          Timeline timeline = newState.timeline;
          // Going from a non-empty to an empty timeline drops the masking index and position.
          if (!player.playbackState.timeline.isEmpty() && timeline.isEmpty()) {
            player.maskingIndex = -1;
            player.maskingPositionMs = 0L;
          }
          if (!timeline.isEmpty()) {
            // The new playlist timeline must hold exactly one child timeline per holder; each
            // holder takes its child in order.
            List timelines = Arrays.asList(((PlaylistTimeline) timeline).timelines);
            Checks.checkState(timelines.size() == player.holders.size());
            for (int i = 0; i < timelines.size(); i++) {
              ((HolderSnapshot) player.holders.get(i)).timeline = (Timeline) timelines.get(i);
            }
          }
          // Left unset as the position when no discontinuity is reported.
          long positionUs = C.TIME_UNSET;
          int index = -1;
          boolean discontinuity = true;
          if (player.hasPendingReason) {
            boolean bothEmpty = newState.timeline.isEmpty() && player.playbackState.timeline.isEmpty();
            boolean samePeriod = newState.periodId.matches(player.playbackState.periodId);
            boolean samePosition = newState.requestedPositionUs == player.playbackState.latestPositionUs;
            // No discontinuity is reported when both timelines are empty, or when the period and
            // position are unchanged, and none at all without a pending reason.
            if (bothEmpty || samePeriod && samePosition) {
              discontinuity = false;
            }
            if (discontinuity) {
              index = player.currentIndex();
              if (!timeline.isEmpty() && !newState.periodId.isAd()) {
                long requestedPositionUs = newState.requestedPositionUs;
                Object uid = newState.periodId.periodUid;
                Period period = player.period;
                timeline.getPeriodByUid(uid, period);
                // Requested 3,000,000 µs in a period with offsetUs 500,000 gives 3,500,000; ads
                // and empty timelines keep the requested position.
                positionUs = requestedPositionUs + period.offsetUs;
              } else {
                positionUs = newState.requestedPositionUs;
              }
            }
          } else {
            discontinuity = false;
          }
          // Cleared before updateState so the next completed update does not reuse this reason.
          player.hasPendingReason = false;
          player.updateState(newState, 1, discontinuity, player.pendingReason, positionUs, index, false);
        }
        break;
      }
      // Cases 1 to 5 each forward one android.media.metrics event to the reporter's session.
      case 1: {
        MetricsReporter reporter = (MetricsReporter) this.target;
        reporter.session.reportTrackChangeEvent((TrackChangeEvent) this.payload);
        break;
      }
      case 2: {
        MetricsReporter reporter = (MetricsReporter) this.target;
        reporter.session.reportNetworkEvent((NetworkEvent) this.payload);
        break;
      }
      case 3: {
        MetricsReporter reporter = (MetricsReporter) this.target;
        reporter.session.reportPlaybackErrorEvent((PlaybackErrorEvent) this.payload);
        break;
      }
      case 4: {
        MetricsReporter reporter = (MetricsReporter) this.target;
        reporter.session.reportPlaybackMetrics((PlaybackMetrics) this.payload);
        break;
      }
      case 5: {
        MetricsReporter reporter = (MetricsReporter) this.target;
        reporter.session.reportPlaybackStateEvent((PlaybackStateEvent) this.payload);
        break;
      }
      case 6: {
        // Passes the values to the player's audio dispatcher through FormatHolder.dispatch.
        SinkCallback callback = (SinkCallback) this.target;
        DefaultValues defaultValues = (DefaultValues) this.payload;
        ComponentListener listener = callback.listener;
        FormatHolder.dispatch(listener.player.audioDispatcher, defaultValues);
        break;
      }
      case 7: {
        SinkCallback callback = (SinkCallback) this.target;
        // Acquires the lock once so the counters' state is published.
        synchronized ((RenderStats) this.payload) {
        }
        ComponentListener listener = callback.listener;
        // Reports analytics event 1013, stamped with the current reading period.
        EventCollector collector = listener.player.analytics;
        collector.sendEvent(collector.eventTime((MediaPeriodId) collector.queue.readingPeriod), 1013, new EventAction(5));
        break;
      }
      case 8: {
        androidx.leanback.widget.XtreamClient router = (androidx.leanback.widget.XtreamClient) this.target;
        // A null routed device is ignored; otherwise it is queued as a type 9 task through a
        // Handler.
        AudioDeviceInfo routedDevice = ((AudioRouting) this.payload).getRoutedDevice();
        if (routedDevice != null) {
          ((Handler) router.k).post(new TaskRunnable(9, router, routedDevice));
        }
        break;
      }
      case 9: {
        androidx.leanback.widget.XtreamClient router = (androidx.leanback.widget.XtreamClient) this.target;
        AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) this.payload;
        if ((DeviceCallback) router.l != null) {
          AudioCapabilitiesTracker capabilitiesTracker = ((AudioOutput) ((androidx.leanback.widget.TaggedValue) router.j).value).capabilitiesTracker;
          // Only a device different from the tracker's current one triggers work. It is stored,
          // and capabilities are resolved again from the context, the attributes, the routes and
          // the sticky HDMI audio plug intent that registerReceiver returns for a null receiver.
          if (capabilitiesTracker != null && !audioDeviceInfo.equals(capabilitiesTracker.routedDevice)) {
            capabilitiesTracker.routedDevice = audioDeviceInfo;
            Context context = capabilitiesTracker.context;
            AudioAttributes attributes = capabilitiesTracker.attributes;
            List routes = capabilitiesTracker.routes();
            capabilitiesTracker.update(OutputCapabilities.resolve(context,
                context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG")), attributes, audioDeviceInfo, routes));
          }
        }
        break;
      }
      case 10:
        // The served PlayerView shows image output itself (its own image view); nothing to add.
        ((PlayerView) this.target).getClass();
        break;
      case 11: {
        PreloadController controller = (PreloadController) this.target;
        String id = (String) this.payload;
        // The controller must be active. The id is removed even without a listener, but update
        // runs only when one is set.
        Checks.checkState(controller.active);
        controller.ids.remove(id);
        if (controller.listener != null) {
          controller.update(C.TIME_UNSET);
        }
        break;
      }
      case 12: {
        ChunkSource chunkSource = (ChunkSource) this.target;
        Chunk chunk = (Chunk) this.payload;
        androidx.leanback.widget.TaggedValue callback = chunkSource.callback;
        Uri uri = chunk.uri;
        // Only a playlist the tracker already holds a bundle for is refreshed; an unknown chunk
        // URI is ignored.
        PlaylistBundle bundle = (PlaylistBundle) ((StreamHost) callback.value).tracker.bundles.get(uri);
        if (bundle != null) {
          PlaylistBundle.refresh(bundle, uri, true);
        }
        break;
      }
      case 13: {
        PlaylistLoader loader = (PlaylistLoader) this.target;
        Uri uri = (Uri) this.payload;
        // Cleared first so a later request can schedule another load; only the primary playlist or
        // a forced one is loaded.
        loader.loadPending = false;
        if (loader.playlistUri.equals(loader.owner.primaryUri) || loader.forceLoad) {
          loader.load(uri);
        }
        break;
      }
      case 14: {
        PlayerActivity playerActivity = (PlayerActivity) this.target;
        List list = (List) this.payload;
        // Does nothing once the activity is finishing or destroyed. Otherwise the new channel list
        // replaces the old one, the list is rebuilt and the current channel is shown again.
        if (!playerActivity.isDestroyed() && !playerActivity.isFinishing()) {
          playerActivity.channels = list;
          playerActivity.rebuildList();
          playerActivity.showChannel(playerActivity.currentChannel);
          playerActivity.updateOverlay();
        }
        break;
      }
      // Cases 15 and 16 deliver a failure or a result to an ApiCallback.
      case 15:
        ((ApiCallback) this.target).onError((Exception) this.payload);
        break;
      case 16:
        ((ApiCallback) this.target).onSuccess(this.payload);
        break;
      case 17: {
        DownloadQueue downloadQueue = (DownloadQueue) this.target;
        ArrayList jobs = (ArrayList) this.payload;
        int size = jobs.size();
        // Discards each job's partial data in list order.
        for (int i = 0; i < size; i++) {
          downloadQueue.discardPartial((DownloadInfo) jobs.get(i));
        }
        break;
      }
      case 18:
        ((DownloadQueue) this.target).discardPartial((DownloadInfo) this.payload);
        break;
      case 19:
        ((Callback) this.target).accept(this.payload);
        break;
      case 20:
        ((ExtractingPeriod) this.target).handleStreamMap((StreamMap) this.payload);
        break;
      case 21: {
        UpdateManager updateManager = (UpdateManager) this.target;
        UpdateManifest manifest = (UpdateManifest) this.payload;
        // Fails with a NullPointerException on a null manager before any data is delivered.
        updateManager.getClass();
        updateManager.onManifestReceived(manifest);
        break;
      }
      case 22: {
        EpisodeListAdapter episodeAdapter = (EpisodeListAdapter) this.target;
        RecyclerView.ViewHolder itemHolder = (RecyclerView.ViewHolder) this.payload;
        ArrayList items = episodeAdapter.items;
        int position = itemHolder.getBindingAdapterPosition();
        // getBindingAdapterPosition returns -1 for a holder no longer bound, and the size check
        // guards against a list that shrank since binding.
        if (position != -1 && position < items.size()) {
          ItemActionListener listener = episodeAdapter.listener;
          LibraryItem item = (LibraryItem) items.get(position);
          // The click handler does no work; only the listener is required to be present.
          listener.getClass();
        }
        break;
      }
      case 23: {
        FavoritesSection favorites = (FavoritesSection) this.target;
        favorites.typeFilter = (XtreamContentType) this.payload;
        // The grid selection moves to the first item only when the filtered list is not empty.
        favorites.refreshItems();
        if (favorites.adapter.items.size() > 0) {
          favorites.gridView.setSelectedPosition(0);
        }
        break;
      }
      case 24: {
        ContentDetailPage detailPage = (ContentDetailPage) this.target;
        List seasons = (List) this.payload;
        // Hands the chosen seasons to the activity to queue as downloads.
        detailPage.activity.queueDownloads(seasons);
        break;
      }
      case 25: {
        SearchPanel searchPanel = (SearchPanel) this.target;
        searchPanel.query = (String) this.payload;
        // Shows the new query in the header and runs the search.
        searchPanel.refreshResults();
        break;
      }
      case 26: {
        DownloadItemHolder downloadItemHolder = (DownloadItemHolder) this.target;
        DownloadInfo downloadInfo = (DownloadInfo) this.payload;
        DownloadQueue downloadQueue = downloadItemHolder.host.downloadManager;
        String id = downloadInfo.id;
        DownloadInfo removed;
        // Removal, persistence and the revision bump happen under the queue's monitor; an unknown
        // id returns without any notification.
        synchronized (downloadQueue) {
          // Snapshot restored if persist throws, so the in-memory jobs match what was stored
          // before the exception is rethrown.
          LinkedHashMap backup = new LinkedHashMap<>(downloadQueue.jobs);
          removed = downloadQueue.jobs.remove(id);
          if (removed == null) {
            return;
          }
          try {
            downloadQueue.persist();
          } catch (IllegalStateException e) {
            downloadQueue.jobs.clear();
            downloadQueue.jobs.putAll(backup);
            throw e;
          }
          downloadQueue.revision += 1L;
          // When the removed job is the one named by stoppingId, its active HTTP call is
          // cancelled.
          if (id.equals(downloadQueue.stoppingId)) {
            Call httpCall = downloadQueue.activeCall;
            if (httpCall != null) {
              httpCall.cancel();
            }
          }
        }
        // Outside the lock, the partial data is discarded on controlExecutor as a type 18 task,
        // and then listeners are notified.
        downloadQueue.controlExecutor.execute(new TaskRunnable(18, downloadQueue, removed));
        downloadQueue.notifyChanged();
        break;
      }
      case 27: {
        CategoryRow categoryRow = (CategoryRow) this.target;
        SectionType navSection = (SectionType) this.payload;
        // Opens the chosen section in the host activity.
        categoryRow.host.activity.openSection(navSection);
        break;
      }
      case 28: {
        SettingsPage settingsPage = (SettingsPage) this.target;
        Uri uri = (Uri) this.payload;
        WorkspaceActivity workspace = settingsPage.workspace;
        String message;
        // try-with-resources closes the stream; a null stream counts as failure, and any exception
        // becomes the failure message instead of propagating.
        try (OutputStream stream = workspace.getContentResolver().openOutputStream(uri)) {
          if (stream == null) {
            throw new IOException("No destination");
          }
          // The crash report text is written as UTF-8 bytes.
          stream.write(android.support.v4.media.session.AppHelpers.crashReport(workspace).getBytes(StandardCharsets.UTF_8));
          message = "Crash report saved";
        } catch (Exception e) {
          message = "Could not save the crash report";
        }
        // The outcome message is shown on the UI thread through a MessageTask.
        settingsPage.activity.runOnUiThread(new MessageTask(settingsPage, message, 0));
        break;
      }
      // Restores the settings page's saved vertical scroll position on the given ScrollView.
      default: {
        SettingsPage settingsPage = (SettingsPage) this.target;
        ((ScrollView) this.payload).scrollTo(0, settingsPage.scrollY);
        break;
      }
    }
  }
}
