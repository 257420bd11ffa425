/*
 * Runs one update attempt from check to install as a numbered state machine. checkForUpdates
 * claims the process-wide updateInProgress flag and runs step 1 on the worker thread.
 * onManifestReceived filters the result and holds the DownloadQueue. promptInstall either installs
 * at once or asks through the dialog, and startInstall hands step 20 to the worker. Install
 * results return through the static onInstallResult via activeUpdater. reset is the common exit:
 * it clears handler tasks, the dialog and the queue hold, frees the global flag, and runs
 * finishCallback, which checkPostInstall sets at startup.
 */
package app.update2;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import com.galtalix.player.workspace.WorkspaceActivity;

import app.accessibility.PlatformApi;
import app.content.ServerPrefs;
import app.download.DownloadQueue;
import app.download.NotificationHelper;
import app.install.OtaUpdater;
import app.ui.MotionUtils;
import app.ui.UiStyle;
import app.ui.WorkspaceAction;
import app.update.UpdateVerifier;

import okhttp3.Call;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives update discovery, download, verification, installation prompting,
 * post-install acknowledgement, and failure recovery.
 */
public final class UpdateManager {

	/**
	 * This flag is shared by every instance. Only a caller that wins compareAndSet in
	 * checkForUpdates proceeds, and only that instance's reset clears it.
	 */
	public static final AtomicBoolean updateInProgress = new AtomicBoolean();

	public final WorkspaceActivity activity;

	public final UpdateDownloader downloader;

	public final RSAPublicKey publicKey;

	public final ServerPrefs prefs;

	public final OtaUpdater environment;

	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A single thread, so check (step 1) and install (step 20) tasks run in submission order off
	 * the main thread.
	 */
	public final ExecutorService worker = Executors.newSingleThreadExecutor(
		new NamedThreadFactory(0));

	/**
	 * Cleared when a check starts and set by cancelDownload. onManifestReceived and promptInstall
	 * stop once it is set.
	 */
	public final AtomicBoolean cancelRequested = new AtomicBoolean();

	/**
	 * The reference is weak, so holding it from static code does not keep a manager reachable.
	 */
	public static WeakReference activeUpdater = new WeakReference(null);

	public UpdateDialog dialog;

	public UpdateManifest pendingUpdate;

	public File downloadFile;

	public DownloadQueue downloadQueue;

	public UpdateStepRunnable idleListener;

	public boolean ready;

	/**
	 * True only on the instance that set updateInProgress, so reset releases the flag once and
	 * never for another instance's check.
	 */
	public boolean checking;

	public boolean userInitiated;

	public boolean waitingForIdle;

	public boolean destroyed;

	public boolean autoInstall = true;

	/**
	 * Written by UpdateDownloader.copyResponse to limit progress posts to one per 100 ms.
	 */
	public long lastProgressPost;

	public long dialogShownAt;

	public WorkspaceAction finishCallback;

	public UpdateManifest availableUpdate;

	/**
	 * 1 after reset and 2 while checking. 9 marks the post-install success dialog, which reset and
	 * schedulePoll test for.
	 */
	public int state = 1;

	/**
	 * Defaults to 3500 ms. checkPostInstall replaces it with the accessibility timeout on API 29
	 * and later.
	 */
	public long feedbackDelay = 3500;

	/**
	 * These tasks are single instances so schedulePoll can remove a pending post with
	 * removeCallbacks before posting again.
	 */
	public final UpdateStepRunnable dismissTask = new UpdateStepRunnable(this, 8);

	public final UpdateStepRunnable pollTask = new UpdateStepRunnable(this, 19);

	public UpdateManager(WorkspaceActivity activity, UpdateDownloader downloader, RSAPublicKey publicKey) {
		this.activity = activity;
		this.downloader = downloader;
		this.publicKey = publicKey;

		environment = new OtaUpdater(activity);
		prefs = new ServerPrefs(activity, 1);
	}

	/**
	 * Stores the offered build as declined so automatic checks skip it. A failed commit is ignored
	 * so cancelling and resetting still happen.
	 */
	public static void recordDecline(final UpdateManager self) {
		try {
			UpdateManifest update = self.availableUpdate;
			if (update != null) {
				ServerPrefs.commitOrThrow(self.prefs.prefs.edit().putInt("declined", update.buildNumber));
			}
		} catch (RuntimeException ignored) {
		}
		self.cancelDownload();
		self.reset();
	}

	public static UpdateManager create(WorkspaceActivity activity)
	throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		InputStream input = activity.getAssets().open("ota-public-key.pem");

		try (input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[1024];
			while (true) {
				int n = input.read(buffer);
				if (n == -1) {
					break;
				}
				output.write(buffer, 0, n);
			}
			return new UpdateManager(activity, new UpdateDownloader(),
				UpdateVerifier.parsePublicKey(output.toByteArray()));
		}
	}

	/**
	 * Returns true when the result was handled here. Status 0, or a missing or destroyed manager,
	 * returns false. Status -1 with an intent starts that intent when autoInstall is set. Status
	 * 3, or any other status, shows a failure.
	 */
	public static boolean onInstallResult(int status, Intent data) {
		UpdateManager self = (UpdateManager)activeUpdater.get();

		if (self == null || self.destroyed) {
			return false;
		}

		if (status == 0) {
			return false;
		}

		if (status == -1 && data != null) {
			self.state = 8;
			if (self.autoInstall) {
				try {
					self.activity.startActivity(data);
					return true;
				} catch (RuntimeException error) {
					self.showFailure("Android needs confirmation to install this update.");
				}
			}
			return false;
		}

		self.showFailure(status == 3 ? "Installation was canceled. The current app is ready to use." :
			"Android did not install the update. You can retry from About.");
		return true;
	}

	/**
	 * The flag is set before the call is cancelled, so code that sees the aborted call can also
	 * see the request.
	 */
	public void cancelDownload() {
		cancelRequested.set(true);
		Call call = downloader.activeCall;
		if (call != null) {
			call.cancel();
		}
	}

	public void checkForUpdates(boolean userInitiated) {
		if (destroyed) {
			return;
		}

		if (idleListener != null && downloadQueue != null) {
			downloadQueue.listeners.remove(idleListener);
			idleListener = null;
		}

		pendingUpdate = null;

		Context context = environment.context;
		int sessionId =
			context.getSharedPreferences("galtalix_ota_v1",0).getInt("session",
				-1);
		// A stored session id whose session still exists means an earlier install is unfinished. A
		// manual check offers to cancel it; an automatic one only resets.
		if (sessionId >= 0 && context.getPackageManager().getPackageInstaller().getSessionInfo(sessionId) != null) {
			if (userInitiated) {
				showDialog();

				state = 8;
				dialog.setMessage("Installation pending",
					"Finish Android's installation confirmation, or cancel this update and retry.");

				dialog.setActions("Cancel update", new UpdateStepRunnable(this, 0), "Continue using GALTALIX", new UpdateStepRunnable(this, 8));
				return;
			}

			reset();

			return;
		}

		// A losing caller still runs and clears finishCallback, so a startup flow waiting on it is
		// not left hanging.
		if (!updateInProgress.compareAndSet(false, true)) {
			if (userInitiated) {
				activity.showToast("An update is already in progress.");
			}
			WorkspaceAction completion = finishCallback;
			finishCallback = null;
			if (completion != null && !destroyed) {
				completion.run();
			}
			return;
		}

		checking = true;
		activeUpdater = new WeakReference(this);

		this.userInitiated = userInitiated;
		cancelRequested.set(false);

		state = 2;

		if (userInitiated) {
			activity.showToast("Checking for updates\u2026");
		}

		UpdateStepRunnable task = new UpdateStepRunnable(this, 1);
		worker.execute(task);
	}

	/**
	 * Without a dialog, the message is only a toast for manual checks. With one, the failure
	 * dialog closes itself after 5 seconds through step 8.
	 */
	public void showFailure(String message) {
		if (destroyed) {
			return;
		}

		cancelDownload();
		stopWaitingForIdle();

		UpdateDialog existingDialog = dialog;
		if (existingDialog == null) {
			if (userInitiated) {
				activity.showToast(message);
			}
			reset();
			return;
		}

		state = 10;

		existingDialog.setMessage("Update not installed", message);

		existingDialog.progressBar.setVisibility(View.GONE);
		existingDialog.progressText.setVisibility(View.GONE);

		existingDialog.setActions("", null, "Continue", new UpdateStepRunnable(this, 8));

		mainHandler.postDelayed(new UpdateStepRunnable(this, 8), 5000);
	}

	public void reset() {
		OtaUpdater packageManager = environment;
		// In state 9, the stored pending record and failure flag are cleared and notification 1101
		// is cancelled, but only while pendingUpdateLabel still returns a label. Errors are
		// ignored so reset always finishes.
		if (state == 9) {
			try {
				int installedVersion = packageManager.getInstalledVersionCode();
				String message = prefs.pendingUpdateLabel(packageManager.getInstalledSignature(), installedVersion);
				if (message != null) {
					SharedPreferences.Editor editor = prefs.prefs.edit();
					ServerPrefs.clearPendingUpdate(editor);
					ServerPrefs.commitOrThrow(editor.remove("failure"));
				}
				if (message != null) {
					NotificationManager notifications = (NotificationManager)activity.getSystemService("notification");
					if (notifications != null) {
						notifications.cancel(1101);
					}
				}
			} catch (Exception ignored) {
			}
		}
		// Dropping every queued handler task also drops dismissTask, pollTask and any delayed
		// failure close.
		mainHandler.removeCallbacksAndMessages(null);
		dismissDialog();
		stopWaitingForIdle();

		state = 1;
		if (checking) {
			checking = false;
			updateInProgress.set(false);
		}

		WorkspaceAction completion = finishCallback;
		finishCallback = null;
		if (completion != null && !destroyed) {
			completion.run();
		}
	}

	public void onManifestReceived(UpdateManifest updateManifest) {
		if (cancelRequested.get() || destroyed) {
			return;
		}

		if (updateManifest == null) {
			if (userInitiated) {
				activity.showToast("GALTALIX is up to date.");
			}

			reset();
			return;
		}

		availableUpdate = updateManifest;
		// The declined build is skipped only for automatic checks; a manual check offers it again.
		if (!userInitiated && prefs.prefs.getInt("declined", 0) == updateManifest.buildNumber) {
			reset();
			return;
		}

		if (updateManifest.minSdk > Build.VERSION.SDK_INT) {
			if (userInitiated) {
				activity.showToast("This update needs a newer Android version.");
			}
			reset();
			return;
		}

		try {
			// If the queue is held or stopping, this check ends, but pendingUpdate stays set and
			// waitForIdle registers a listener. Otherwise waitingForIdle is set before hold so
			// that stopWaitingForIdle can release it on failure.
			DownloadQueue queue = downloadQueue = DownloadQueue.getInstance(activity);
			if (queue.isHeld() || queue.isStopping()) {
				activity.showToast("An update is available. It will start when playback and downloads are idle.");
				reset();
				pendingUpdate = updateManifest;
				waitForIdle();
			} else {
				waitingForIdle = true;
				queue.hold(this, new UpdateStepRunnable(this, 2));
			}
		} catch (RuntimeException error) {
			showFailure("Could not safely prepare the app for updating.");
		}
	}

	public void dismissDialog() {
		UpdateDialog current = dialog;
		if (current != null) {
			current.root.animate().cancel();
			current.dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Requires a shown dialog. Both buttons are cleared so nothing can be pressed while the worker
	 * runs step 20.
	 */
	public void startInstall() {
		state = 7;

		dialog.setMessage("Installing update\u2026",
			"Open GALTALIX from Home if Android closes the app.");
		dialog.setActions("", null, "", null);

		UpdateStepRunnable task = new UpdateStepRunnable(this, 20);
		worker.execute(task);
	}

	public void waitForIdle() {
		if (destroyed || !autoInstall || pendingUpdate == null) {
			return;
		}

		DownloadQueue queue = downloadQueue;
		if (queue != null && idleListener == null) {
			idleListener = new UpdateStepRunnable(this, 14);
			queue.listeners.addIfAbsent(idleListener);
			// The listener is added once and also run right away rather than only on the next
			// queue event.
			idleListener.run();
		}
	}

	public void promptInstall() {
		if (destroyed || cancelRequested.get()) {
			return;
		}

		OtaUpdater packageManager = environment;

		boolean canInstall;
		// Before API 26 there is no per-app install permission to check.
		if (Build.VERSION.SDK_INT >= 26) {
			canInstall = packageManager.context.getPackageManager().canRequestPackageInstalls();
		} else {
			canInstall = true;
		}

		if (!canInstall) {
			state = 6;

			dialog.setMessage("Allow app updates",
				"Android needs permission to install GALTALIX updates. You can continue using the current app.");

			dialog.setActions("Allow updates", new UpdateStepRunnable(this, 16), "Later", new UpdateStepRunnable(this, 17));
			return;
		}

		Context context = packageManager.context;
		// Installing without asking needs a notification path. That means the device is not
		// leanback, notification permission is held (or not required before API 33), notifications
		// are enabled, and on API 26+ the updates channel is absent or not at importance 0.
		if (!context.getPackageManager().hasSystemFeature("android.software.leanback") &&
			(Build.VERSION.SDK_INT < 33 || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0)) {
			NotificationManager notifications = (NotificationManager)context.getSystemService("notification");
			if (notifications != null && (Build.VERSION.SDK_INT < 24 ||
				notifications.areNotificationsEnabled())) {
				if (Build.VERSION.SDK_INT < 26) {
					startInstall();
					return;
				}
				NotificationChannel updates = NotificationHelper.getUpdatesChannel(notifications);
				if (updates == null || updates.getImportance() != 0) {
					startInstall();
					return;
				}
			}
		}

		// No usable notification path: ask before installing.
		state = 5;

		dialog.setMessage("Ready to install",
			"Android may close GALTALIX after installing. Open GALTALIX from Home to continue.");

		dialog.setActions("Install update", new UpdateStepRunnable(this, 18), "Later", new UpdateStepRunnable(this, 17));
	}

	public void stopWaitingForIdle() {
		if (!waitingForIdle) {
			return;
		}

		DownloadQueue queue = downloadQueue;
		if (queue != null) {
			waitingForIdle = false;
			queue.release(this);
		}
	}

	/**
	 * Only in state 9: both tasks are removed, then pollTask is reposted 32 ms later, but only
	 * while the dialog window has focus. Without focus nothing is posted until a focus change runs
	 * onFocusChange.
	 */
	public void schedulePoll() {
		if (state != 9) {
			return;
		}

		mainHandler.removeCallbacks(dismissTask);
		mainHandler.removeCallbacks(pollTask);

		if (autoInstall && !destroyed) {
			UpdateDialog disp = dialog;
			if (disp != null && disp.root.hasWindowFocus()) {
				mainHandler.postDelayed(pollTask, 32);
			}
		}
	}

	public void showDialog() {
		// Does nothing if a dialog already exists. The splash overlay is removed first so it does
		// not remain behind.
		if (dialog != null) {
			return;
		}

		WorkspaceActivity ctx = activity;

		View splash = ctx.splashOverlay;
		ctx.splashOverlay = null;

		if (splash != null) {
			splash.animate().cancel();
			ctx.rootLayout.removeView(splash);
		}

		UpdateDialog disp = new UpdateDialog(ctx);
		dialog = disp;

		Dialog dlg = disp.dialog;
		dlg.show();

		Window window = dlg.getWindow();

		if (window != null) {
			int dp560 = UiStyle.dpToPxInt(ctx, 560);
			int dp32 = UiStyle.dpToPxInt(ctx, 32);

			int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;

			// The width is 560 dp, narrowed to leave 32 dp. At density 2 on a 1080 px screen,
			// min(1120, 1016) gives 1016 px; height wraps content.
			int dialogWidth = Math.min(dp560, screenWidth - dp32);
			window.setLayout(dialogWidth, -2);
		}

		MotionUtils.animateIn(disp.root, 6.0F);

		disp.primaryButton.requestFocus();

		dialogShownAt = SystemClock.elapsedRealtime();
	}

	/**
	 * Each startup clears the declined build. A non-null pendingUpdateLabel for the installed
	 * signature and version then shows the success dialog. Any error resets, which runs
	 * completionCallback.
	 */
	public void checkPostInstall(final WorkspaceAction completionCallback) {
		OtaUpdater pkgMgr = environment;
		ServerPrefs prefsStore = prefs;

		this.finishCallback = completionCallback;

		String postUpdateMsg = null;

		try {
			SharedPreferences stored = prefsStore.prefs;
			if (stored.contains("declined")) {
				ServerPrefs.commitOrThrow(stored.edit().remove("declined"));
			}

			int installedVersion = pkgMgr.getInstalledVersionCode();

			postUpdateMsg = prefsStore.pendingUpdateLabel(pkgMgr.getInstalledSignature(), installedVersion);
		} catch (Exception e) {
			reset();
			return;
		}

		final WorkspaceActivity self = activity;

		try {
			if (postUpdateMsg != null) {
				showDialog();

				state = 9;

				dialog.setMessage("Updated successfully", postUpdateMsg);
				dialog.setProgress(1L, 1L);
				dialog.setActions("", null, "", null);

				long originalTimeout = 3500;
				if (android.os.Build.VERSION.SDK_INT >= 29) {
					android.view.accessibility.AccessibilityManager am = (android.view.accessibility.AccessibilityManager)self.getSystemService("accessibility");

					if (am != null) {
						originalTimeout = PlatformApi.getAccessibilityTimeoutMs(am);
					}
				}
				feedbackDelay = originalTimeout;

				dialog.onFocusChange = new UpdateStepRunnable(this, 15);

				schedulePoll();
				return;
			}

			// With no check running, an open install session is left for About to manage.
			if (!updateInProgress.get() && pkgMgr.hasPendingSession()) {
				self.showToast("Android is finishing an update. Open About to manage the pending installation.");
				reset();
				return;
			}

			SharedPreferences prefs = prefsStore.prefs;

			// The failure flag is removed before the toast so it is reported only once; an
			// automatic check follows.
			boolean hasFailure = prefs.getBoolean("failure", false);
			if (hasFailure) {
				ServerPrefs.commitOrThrow(prefs.edit().remove("failure"));
			}
			if (hasFailure) {
				self.showToast("The update was not installed. You can retry in Settings > About.");
			}
		} catch (Exception ignored) {
			reset();
			return;
		}

		checkForUpdates(false);
	}
}
