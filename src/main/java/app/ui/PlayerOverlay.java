/*
 * Provides a full-screen playback view layered as video, a centered spinner, an error message with
 * a retry button, and a bottom control bar with a time label, a LIVE badge, mute and pause.
 * startPlayback opens the stream. handlePlaybackError retries HTTP streams up to twice with a
 * growing delay before falling back to showError, and release tears everything down. The
 * generation counter is shared state: startPlayback, showError and release each increment it, and
 * each StreamOpenTask receives the value current when it was created. Retry, stall and hide tasks
 * are posted on this view and cancelled with removeCallbacks on it.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import app.accessibility.PlayerController;
import app.overlay.OverlayCallback;
import app.content.NetworkClient;
import app.content.NetworkMonitor;
import app.download.DownloadQueue;
import app.playback.events.PlayerErrors;
import app.util.AudioUtil;

import com.galtalix.player.R;
import com.galtalix.player.workspace.WorkspaceActivity;

public final class PlayerOverlay extends FrameLayout {

    public PlayerController player;
    public String url;
    /**
     * Incremented by startPlayback, showError and release; each open or retry task carries a copy
     * as its token.
     */
    public int generation;
    /**
     * Counts reconnect attempts in handlePlaybackError; once it reaches 2, further errors go to
     * showError.
     */
    public int retryCount;
    public StreamOpenTask pendingRetry;
    /**
     * True from scheduling a reconnect until cancelRetry runs; while set, handlePlaybackError
     * ignores new errors.
     */
    public boolean reconnecting;
    public DownloadQueue downloadQueue;
    public NetworkMonitor subscription;
    public long playedMs;
    public long lastCheck;
    /** elapsedRealtime when the current playing span began; 0 while not playing. */
    public long startTime;
    public boolean muted;
    public boolean networkError;
    /**
     * Whether playback is wanted; while false, errors show a paused message instead of
     * reconnecting, and no stall check is posted.
     */
    public boolean playing = true;
    public final PlayerView playerView;
    public final ProgressBar spinner;
    public final TextView errorText;
    public final CheckIcon retryButton;
    public final LinearLayout controls;

    public final TextView timeLabel;
    public final CheckIcon pauseButton;

    /**
     * Kept as fields so the same instances can be removed with removeCallbacks; showControls posts
     * hideOverlayAction and scheduleStallCheck posts stallAction.
     */
    public final PlaybackControlsTask clockAction = new PlaybackControlsTask(this, 0);
    public final PlaybackControlsTask hideOverlayAction = new PlaybackControlsTask(this, 1);
    public final PlaybackControlsTask stallAction = new PlaybackControlsTask(this, 2);

    public PlayerOverlay(WorkspaceActivity activity) {
        super(activity);
        // The download queue may be unavailable. downloadQueue then stays null, and every later use is
        // null-checked.
        try {
            this.downloadQueue = DownloadQueue.getInstance(activity);
        }
        catch(IllegalStateException ignored) {
        }
        this.setBackgroundColor(-16777216);
        this.playerView = new PlayerView(activity, null);
        this.playerView.setUseController(false);
        this.playerView.setResizeMode(0);
        this.playerView.setShutterBackgroundColor(-16777216);
        this.playerView.setKeepContentOnPlayerReset(false);
        this.playerView.setFocusable(false);
        this.addView(this.playerView, new FrameLayout.LayoutParams(-1, -1));
        this.spinner = new ProgressBar(activity);
        this.spinner.setIndeterminate(true);
        this.spinner.setIndeterminateTintList(ColorStateList.valueOf(-1275068417));
        this.addView(this.spinner, new FrameLayout.LayoutParams(UiStyle.dpToPxInt(activity, 50.0f), UiStyle.dpToPxInt(activity, 50.0f), 17));
        this.spinner.setVisibility(View.GONE);
        LinearLayout messageLayout = UiStyle.verticalLayout(activity);
        messageLayout.setGravity(17);
        messageLayout.setPadding(this.dp(12.0f), this.dp(12.0f), this.dp(12.0f), this.dp(12.0f));
        this.errorText = UiStyle.createLabel(activity, "", 14.0f, 500, -1577741);
        this.errorText.setGravity(17);
        // The live region makes screen readers announce changes to the error text.
        this.errorText.setAccessibilityLiveRegion(1);
        messageLayout.addView(this.errorText);
        this.errorText.setVisibility(View.GONE);
        this.retryButton = this.createIconButton("refresh", "Retry stream", new PlaybackControlsTask(this, 3));
        this.retryButton.setVisibility(View.GONE);
        messageLayout.addView(this.retryButton, new LinearLayout.LayoutParams(this.dp(48.0f), this.dp(48.0f)));
        this.addView(messageLayout, new FrameLayout.LayoutParams(-1, -2, 17));
        this.controls = UiStyle.verticalLayout(activity);
        this.controls.setGravity(80);
        this.controls.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{-352057589, -1945893109, 263947}));
        UiStyle.setPaddingDp(this.controls, 14.0f, 0.0f, 14.0f, 10.0f);
        ViewGroup statusRow = UiStyle.horizontalRow(activity);
        this.timeLabel = UiStyle.createLabel(activity, "0:00", 13.0f, 500, -1577741);
        statusRow.addView(this.timeLabel);
        statusRow.addView(UiStyle.spacerView(activity));
        LinearLayout liveBadge = UiStyle.horizontalRow(activity);
        liveBadge.setBackground(UiStyle.solidRoundedDrawable(activity, -2937041, 4.0f));
        UiStyle.setPaddingDp(liveBadge, 8.0f, 2.0f, 8.0f, 2.0f);
        View liveDot = new View(activity);
        liveDot.setBackground(UiStyle.circleDrawable(-1));
        LinearLayout.LayoutParams dotParams = UiStyle.sizedLayoutParams(activity, 6.0f, 6.0f);
        UiStyle.setMarginsDp(activity, dotParams, 0.0f, 0.0f, 5.0f, 0.0f);
        liveBadge.addView(liveDot, dotParams);
        liveBadge.addView(UiStyle.createLabel(activity, "LIVE", 10.56f, 700, -1));
        statusRow.addView(liveBadge);
        LinearLayout.LayoutParams statusRowParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, statusRowParams, 0.0f, 0.0f, 0.0f, 8.0f);
        this.controls.addView(statusRow, statusRowParams);
        ViewGroup buttonRow = UiStyle.horizontalRow(activity);
        CheckIcon muteButton = this.createIconButton("volume_up", "Mute", new PlaybackControlsTask(this, 4));
        // Replaces the click listener set inside createIconButton, since a view keeps only one
        // click listener; this listener also receives the button itself.
        muteButton.setOnClickListener(new MultiClickListener(3, this, muteButton));
        buttonRow.addView(muteButton, new LinearLayout.LayoutParams(this.dp(48.0f), this.dp(48.0f)));
        buttonRow.addView(UiStyle.spacerView(activity));
        this.pauseButton = this.createIconButton("pause", "Pause", new PlaybackControlsTask(this, 5));
        buttonRow.addView(this.pauseButton, new LinearLayout.LayoutParams(this.dp(48.0f), this.dp(48.0f)));
        buttonRow.addView(UiStyle.spacerView(activity));
        this.controls.addView(buttonRow, UiStyle.matchParentParams());
        this.addView(this.controls, new FrameLayout.LayoutParams(-1, UiStyle.dpToPxInt(activity, 140.0f), 80));
        // The bar starts fully transparent and invisible; showControls reveals it.
        this.controls.setAlpha(0.0f);
        this.controls.setVisibility(View.INVISIBLE);
    }

    /**
     * Restarts the 30-second stall timer. Any pending check is removed first, and a new one is
     * posted only while playback is wanted and the player is buffering.
     */
    public static void scheduleStallCheck(PlayerOverlay overlay) {
        PlaybackControlsTask stallAction = overlay.stallAction;
        overlay.removeCallbacks(stallAction);
        if(overlay.player != null && overlay.playing) {
            if(overlay.player.getPlaybackState() == Player.STATE_BUFFERING) {
                overlay.postDelayed(stallAction, 30000L);
            }
        }
    }

    public final CheckIcon createIconButton(String icon, String description, Runnable action) {
        CheckIcon button = UiStyle.createIconView(this.getContext(), icon, 22.0f, -1577741);
        button.setGravity(17);
        button.setContentDescription(description);
        button.setFocusable(true);
        button.setClickable(true);
        button.setBackgroundResource(R.drawable.ztv_player_icon_button_selector);
        button.setOnClickListener(new MultiClickListener(2, this, action));
        return button;
    }

    /**
     * Cancels both the stall check and any scheduled reconnect, and clears reconnecting so
     * handlePlaybackError accepts errors again.
     */
    public final void cancelRetry() {
        this.removeCallbacks(this.stallAction);
        StreamOpenTask retryTask = this.pendingRetry;
        if(retryTask != null) {
            this.removeCallbacks(retryTask);
        }
        this.pendingRetry = null;
        this.reconnecting = false;
    }

    /**
     * Converts dp to pixels with rounding; at density 2.0, 48dp gives 96px.
     */
    public final int dp(float value) {
        return Math.round(value * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Each call cancels any fade in progress and restarts the 3-second hide timer, so repeated
     * input keeps the bar visible.
     */
    public final void showControls() {
        LinearLayout controls = this.controls;
        controls.animate().cancel();
        controls.setVisibility(View.VISIBLE);
        controls.setAlpha(1.0f);
        PlaybackControlsTask hideAction = this.hideOverlayAction;
        this.removeCallbacks(hideAction);
        this.postDelayed(hideAction, 3000L);
    }

    public final void startPlayback() {
        // Needs a player and a non-empty url; otherwise it returns without changing anything.
        if(this.player == null || this.url == null || this.url.isEmpty()) {
            return;
        }
        this.cancelRetry();
        // HTTP streams show the offline message at once instead of trying to open.
        if(PlayerErrors.isHttpUrl(this.url) && NetworkClient.isOffline()) {
            this.showError("No network connection. Connect to Wi-Fi or mobile data and try again.");
            return;
        }
        this.networkError = false;
        this.errorText.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        // New token, so tasks created under earlier generations now carry an older value.
        int token = ++this.generation;
        this.player.stop();
        this.spinner.setVisibility(View.VISIBLE);
        StreamOpenTask openTask = new StreamOpenTask(this, token, 1);
        // For HTTP URLs with a download queue, the open task goes to hold instead of running here;
        // otherwise this overlay is released from the queue and the stream opens immediately.
        if(PlayerErrors.isHttpUrl(this.url) && this.downloadQueue != null) {
            this.downloadQueue.hold(this, openTask);
            return;
        }
        if(this.downloadQueue != null) {
            this.downloadQueue.release(this);
        }
        openTask.run();
    }

    public final void handlePlaybackError(String message) {
        // Errors are dropped when there is no player or while a reconnect is already scheduled.
        if(this.player == null || this.reconnecting) {
            return;
        }
        this.removeCallbacks(this.stallAction);
        if(!this.playing) {
            this.showError("Playback is paused. Select Retry to continue.");
            return;
        }
        if(NetworkClient.isOffline()) {
            this.showError("No network connection. Connect to Wi-Fi or mobile data and try again.");
            return;
        }
        // Only HTTP streams are retried, at most twice, with a delay that grows with the attempt.
        // The first error shows "Reconnecting (1/2)…" and retries after 1500 ms, the second after
        // 3000 ms, and the third goes to showError.
        if(this.retryCount < 2 && PlayerErrors.isHttpUrl(this.url)) {
            // The generation is reused, not increased, so the retry task carries the current
            // token.
            int token = this.generation;
            int attempt = this.retryCount + 1;
            this.retryCount = attempt;
            this.reconnecting = true;
            this.errorText.setText("Reconnecting (" + attempt + "/2)" + "\u2026");
            this.errorText.setVisibility(View.VISIBLE);
            this.spinner.setVisibility(View.GONE);
            this.player.stop();
            StreamOpenTask retryTask = new StreamOpenTask(this, token, 0);
            this.pendingRetry = retryTask;
            this.postDelayed(retryTask, ((long)this.retryCount) * 1500L);
            return;
        }
        this.showError(message);
    }

    /**
     * Increments generation first, then cancels timers and detaches the player from the view
     * before releasing it. It also releases this overlay from the download queue and leaves the UI
     * idle with the screen allowed to sleep.
     */
    public final void release() {
        ++this.generation;
        this.cancelRetry();
        this.networkError = false;
        this.removeCallbacks(this.clockAction);
        this.removeCallbacks(this.hideOverlayAction);
        this.playerView.setPlayer(null);
        if(this.player != null) {
            this.player.release();
            this.player = null;
        }
        if(this.downloadQueue != null) {
            this.downloadQueue.release(this);
        }
        this.spinner.setVisibility(View.GONE);
        this.errorText.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        LinearLayout controls = this.controls;
        controls.animate().cancel();
        controls.setVisibility(View.INVISIBLE);
        this.setKeepScreenOn(false);
    }

    public final void showError(String message) {
        // Computed before anything else, so networkError records whether this error came with an
        // HTTP URL while offline.
        this.networkError = PlayerErrors.isHttpUrl(this.url) && NetworkClient.isOffline();
        this.cancelRetry();
        ++this.generation;
        this.spinner.setVisibility(View.GONE);
        this.errorText.setText(message);
        this.errorText.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.VISIBLE);
        // Moves focus to Retry only if focus is already inside the overlay.
        if(this.hasFocus()) {
            this.retryButton.requestFocus();
        }
        if(this.player != null) {
            this.player.stop();
        }
        if(this.downloadQueue != null) {
            this.downloadQueue.release(this);
        }
        this.setKeepScreenOn(false);
    }

    public final void updateKeepScreenOn() {
        // The screen stays on only when a player exists, playback is wanted, and the player is
        // ready or buffering.
        this.setKeepScreenOn((this.player != null && this.playing ? this.player.getPlaybackState() == Player.STATE_READY || this.player.getPlaybackState() == Player.STATE_BUFFERING : false));
    }

    public final void updatePlayPauseIcon() {
        UiStyle.setTextOrIcon(this.pauseButton, (this.playing ? "pause" : "play_arrow"));
        this.pauseButton.setContentDescription((this.playing ? "Pause" : "Play"));
    }

    @Override  // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes only when no subscription is held; onDetachedFromWindow clears it so a later
        // attach subscribes again.
        if(this.subscription == null) {
            this.subscription = AudioUtil.observeNetwork(this.getContext(), new OverlayCallback(22, this));
        }
    }

    @Override  // android.view.View
    public final void onDetachedFromWindow() {
        // Closes the network subscription and releases the player, so a detached overlay holds
        // neither.
        NetworkMonitor monitor = this.subscription;
        if(monitor != null) {
            monitor.close();
            this.subscription = null;
        }
        this.release();
        super.onDetachedFromWindow();
    }
}
