/*
 * Runs one workspace command, chosen by action, on a WorkspaceActivity. The commands cover
 * navigation, refresh, update checks, sign-out, the account info overlay, hiding the toast and
 * loading panel, and loading saved credentials. Some commands chain by creating further
 * WorkspaceAction instances: 7 starts a thread that runs 11, 9 ends its fade with 10, and the
 * account overlay's Close button runs 0.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.accessibility.DispatchRunnable;
import app.accessibility.RestoreTask;

import app.content.ServerPrefs;
import app.content.StatusInfo;

import app.core.ContentTab;

import app.download.DownloadQueue;

import app.player.AccountPanel;

import app.update.SecretKeyHolder;

import app.update2.UpdateManager;

import app.overlay.OverlayCallback;

import android.content.SharedPreferences;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.concurrent.ExecutorService;

import app.util.AudioUtil;

public final class WorkspaceAction implements Runnable {
    public final int action;
    public final WorkspaceActivity activity;

    public WorkspaceAction(WorkspaceActivity workspaceActivity, int i) {
        this.action = i;
        this.activity = workspaceActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.popOverlay();
                break;
            case 1:
                this.activity.onBackPressed();
                break;
            case 2:
                // checkForUpdates is called with true. A null sessionManager gives a toast
                // instead.
                UpdateManager updateManager = this.activity.sessionManager;
                if (updateManager != null) {
                    updateManager.checkForUpdates(true);
                    break;
                } else {
                    this.activity.showToast("Could not check for updates. Restart GALTALIX and try again.");
                    break;
                }
            case 3:
                this.activity.refreshLibrary();
                break;
            case 4:
                this.activity.openDownloads();
                break;
            case 5:
                try {
                    // Downloads are paused before anything is cleared. If saving the pause throws
                    // IllegalStateException, sign-out stops with a toast and the session stays
                    // intact.
                    DownloadQueue.getInstance(this.activity).pauseAll();
                } catch (IllegalStateException e) {
                    this.activity.showToast("Could not save the download pause. Free storage, then try signing out again.");
                    break;
                }
                ContentTab variantHolder = this.activity.sessionStore;
                // A null sessionStore counts as success. Otherwise clearSecureStorage must return
                // true before the in-memory session is reset.
                if (variantHolder == null || variantHolder.clearSecureStorage()) {
                    // The reset clears the library cache, the profile, the bound profile and the
                    // source, and blanks the stored playlist title. It then refreshes labels and
                    // navigation and shows a new XtreamHomePage as the root section.
                    this.activity.libraryRepo.clearCache();
                    this.activity.connectionProfile = null;
                    AudioUtil.bindProfile(this.activity, null);
                    this.activity.libraryRepo.setSource(null);
                    this.activity.appPrefs.saveString("playlist_title", "");
                    this.activity.updateConnectionLabel();
                    // The nav highlight follows the content of the current section, if a section
                    // is shown.
                    BaseContentTab workspaceSectionCurrentSection = this.activity.currentSection();
                    if (workspaceSectionCurrentSection != null) {
                        this.activity.updateNavSelection(workspaceSectionCurrentSection.getContent());
                    }
                    this.activity.showRootSection(new XtreamHomePage(this.activity));
                    break;
                } else {
                    this.activity.showToast("Could not save sign-out securely. Check device storage and try again.");
                    break;
                }
            case 6:
                // A new AccountPanel is made on every run, even when not connected.
                AccountPanel accountPanel = new AccountPanel(this.activity);
                // The panel is only built and shown when connected. Otherwise nothing happens.
                if (this.activity.isConnected()) {
                    ContentTab variantHolder2 = this.activity.connectionProfile;
                    accountPanel.open = true;
                    // The panel fields come from connectionProfile: primary becomes the server,
                    // shown through displayAddress, and secondary becomes the username.
                    accountPanel.extra = AudioUtil.resolveLabel(variantHolder2);
                    accountPanel.server = android.support.v4.media.session.AppHelpers.displayAddress((String) this.activity.connectionProfile.primary);
                    accountPanel.username = (String) this.activity.connectionProfile.secondary;
                    LinearLayout linearLayoutVerticalLayout = UiStyle.verticalLayout(this.activity);
                    UiStyle.setPaddingDp(linearLayoutVerticalLayout, 24.0f, 22.0f, 24.0f, 18.0f);
                    linearLayoutVerticalLayout.setBackground(UiStyle.solidRoundedDrawable(this.activity, -15522246, 22.0f));
                    linearLayoutVerticalLayout.addView(UiStyle.createLabel(this.activity, "Account info", 26.0f, 600, -656385));
                    TextView textViewCreateLabel = UiStyle.createLabel(this.activity, this.activity.resolveConnectionTitle(), 18.0f, 400, -6573112);
                    textViewCreateLabel.setMaxLines(2);
                    LinearLayout.LayoutParams layoutParamsMatchParentParams = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(this.activity, layoutParamsMatchParentParams, 0.0f, 6.0f, 0.0f, 0.0f);
                    linearLayoutVerticalLayout.addView(textViewCreateLabel, layoutParamsMatchParentParams);
                    LinearLayout linearLayoutVerticalLayout2 = UiStyle.verticalLayout(this.activity);
                    accountPanel.container = linearLayoutVerticalLayout2;
                    LinearLayout.LayoutParams layoutParamsMatchParentParams2 = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(this.activity, layoutParamsMatchParentParams2, 0.0f, 18.0f, 0.0f, 0.0f);
                    linearLayoutVerticalLayout.addView(linearLayoutVerticalLayout2, layoutParamsMatchParentParams2);
                    // showAccount(null, true) runs before any status exists. The status is
                    // delivered later through overlayCallback.
                    accountPanel.showAccount(null, true);
                    // Phone layouts use a FlowLayout for the button row.
                    LinearLayout linearLayoutHorizontalRow = this.activity.isPhoneLayout() ? new FlowLayout(this.activity) : UiStyle.horizontalRow(this.activity);
                    linearLayoutHorizontalRow.setGravity(8388613);
                    // Close runs action 0, which pops this overlay.
                    TextView textViewCreateSecondaryButton = this.activity.createSecondaryButton("Close", new WorkspaceAction(this.activity, 0));
                    AudioUtil.markFocusable(this.activity, textViewCreateSecondaryButton);
                    linearLayoutHorizontalRow.addView(textViewCreateSecondaryButton);
                    LinearLayout.LayoutParams layoutParamsMatchParentParams3 = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(this.activity, layoutParamsMatchParentParams3, 0.0f, 18.0f, 0.0f, 0.0f);
                    linearLayoutVerticalLayout.addView(linearLayoutHorizontalRow, layoutParamsMatchParentParams3);
                    // The panel sits in a non-filling ScrollView so a tall panel can scroll.
                    ScrollView scrollView = new ScrollView(this.activity);
                    scrollView.setFillViewport(false);
                    scrollView.addView(linearLayoutVerticalLayout);
                    // The overlay is shown with 560 passed as its size, and focus moves to Close
                    // right after.
                    this.activity.showOverlay(scrollView, 560.0f, new RestoreTask(accountPanel, null, null, 13));
                    textViewCreateSecondaryButton.requestFocus();
                    ContentCache contentCache = this.activity.libraryRepo;
                    OverlayCallback overlayCallback = new OverlayCallback(21, accountPanel);
                    ContentTab variantHolder3 = contentCache.source;
                    // A null source means no status is requested. A pendingLoad the cache already
                    // holds is handed to the panel at once.
                    if (variantHolder3 != null) {
                        StatusInfo statusInfo = contentCache.pendingLoad;
                        if (statusInfo != null) {
                            overlayCallback.accept(statusInfo);
                            break;
                        } else {
                            // Load the account status in the background and deliver it to the panel.
                            int i = contentCache.generation;
                            androidx.leanback.widget.XtreamClient grid = contentCache.grid;
                            // SecretKeyHolder pairs the cache's current generation with the
                            // callback, and the task runs on the client's executor.
                            SecretKeyHolder secretKeyHolder = new SecretKeyHolder(contentCache, i, overlayCallback);
                            ((ExecutorService) grid.i).execute(new RestoreTask(grid, secretKeyHolder, variantHolder3, 5));
                            break;
                        }
                    }
                }
                break;
            case 7:
                // Runs action 11 on a new thread named ztv-session-init instead of the calling
                // thread.
                new Thread(new WorkspaceAction(this.activity, 11), "ztv-session-init").start();
                break;
            case 8:
                View view = this.activity.loadingPanel;
                // The loading panel stays up while libraryLoading is true.
                if (view != null && !this.activity.libraryLoading) {
                    view.setVisibility(View.GONE);
                    break;
                }
                break;
            case 9:
                View view2 = this.activity.toastView;
                if (view2 != null) {
                    view2.animate().cancel();
                    // With animations off, the toast hides at once. Otherwise it fades to alpha 0
                    // over 140 ms, and action 10 then hides it.
                    if (!MotionUtils.animationsEnabled(this.activity)) {
                        this.activity.toastView.setVisibility(View.GONE);
                        break;
                    } else {
                        this.activity.toastView.animate().alpha(0.0f).setStartDelay(0L).setDuration(140L).withEndAction(new WorkspaceAction(this.activity, 10)).start();
                        break;
                    }
                }
                break;
            case 10:
                this.activity.toastView.setVisibility(View.GONE);
                break;
            case 11:
                // When reached from action 7 this runs off the UI thread, so the result is posted
                // back with runOnUiThread.
                Activity activity = this.activity;
                ContentTab variantHolder4 = new ContentTab(activity);
                // A ContentTab built from the activity carries encrypted prefs in primary and
                // ServerPrefs in secondary. Null encrypted prefs skip straight to the fallback.
                ServerPrefs serverPrefs = (ServerPrefs) variantHolder4.secondary;
                SharedPreferences encryptedPrefs = (SharedPreferences) variantHolder4.primary;
                ContentTab credentials = null;
                if (encryptedPrefs != null) {
                    try {
                        String string = encryptedPrefs.getString("host", "");
                        if (string == null || string.isEmpty()) {
                            // An empty or missing stored host is replaced by
                            // serverPrefs.resolveHost(). The host is normalized and paired with
                            // the stored username and password.
                            string = serverPrefs.resolveHost();
                        }
                        credentials = new ContentTab(android.support.v4.media.session.AppHelpers.normalizeAddress(string), encryptedPrefs.getString("username", ""), encryptedPrefs.getString("password", ""));
                    } catch (Exception e2) {
                        // Any read failure wipes secure storage and leaves a message in tertiary,
                        // and the fallback credentials then apply.
                        variantHolder4.clearSecureStorage();
                        variantHolder4.tertiary = "Secure storage is unavailable. Sign in again after checking the device's security settings.";
                    }
                }
                // Without readable stored credentials, fall back to the default host and empty login.
                if (credentials == null) {
                    credentials = new ContentTab(serverPrefs.resolveHost(), "", "");
                }
                // The stored-state holder and the credentials go back to the UI thread in a
                // RestoreTask.
                activity.runOnUiThread(new RestoreTask(activity, variantHolder4, credentials, 9));
                break;
            case 12:
                if (this.activity.currentSection() != null) {
                    this.activity.currentSection().onEnter();
                    break;
                }
                break;
            case 13:
                this.activity.openSection(SectionType.VOD);
                break;
            case 14:
                this.activity.refreshLibrary();
                break;
            default:
                // Any action above 14 opens the connection dialog with the current profile, which
                // is null after sign-out.
                this.activity.showConnectionDialog(this.activity.connectionProfile);
                break;
        }
    }
}
