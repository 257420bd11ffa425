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

/**
 * One Runnable keyed by an action code serves many callbacks. Codes not listed, including
 * negatives, open the connection dialog.
 */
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
                WorkspaceActivity workspaceActivity = this.activity;
                // Without sessionManager the update check cannot run, so a toast is shown instead.
                UpdateManager updateManager = workspaceActivity.sessionManager;
                if (updateManager != null) {
                    updateManager.checkForUpdates(true);
                    break;
                } else {
                    workspaceActivity.showToast("Could not check for updates. Restart GALTALIX and try again.");
                    break;
                }
            case 3:
                this.activity.refreshLibrary();
                break;
            case 4:
                this.activity.openDownloads();
                break;
            case 5:
                WorkspaceActivity workspaceActivity2 = this.activity;
                // Sign-out pauses all downloads first. If that throws IllegalStateException,
                // sign-out stops with nothing else cleared.
                try {
                    DownloadQueue.getInstance(workspaceActivity2).pauseAll();
                } catch (IllegalStateException e) {
                    workspaceActivity2.showToast("Could not save the download pause. Free storage, then try signing out again.");
                    break;
                }
                ContentTab variantHolder = workspaceActivity2.sessionStore;
                // A null profile counts as cleared. In-memory state is reset only after secure
                // storage is cleared; otherwise the session stays and a toast is shown.
                if (variantHolder == null || variantHolder.clearSecureStorage()) {
                    // Cache, connection, source and saved title are all cleared before the
                    // connection label is refreshed.
                    workspaceActivity2.libraryRepo.clearCache();
                    workspaceActivity2.connectionProfile = null;
                    AudioUtil.bindProfile(workspaceActivity2, null);
                    workspaceActivity2.libraryRepo.setSource(null);
                    workspaceActivity2.appPrefs.saveString("playlist_title", "");
                    workspaceActivity2.updateConnectionLabel();
                    // The nav selection follows the current section before the root is replaced
                    // with a new XtreamHomePage.
                    BaseContentTab workspaceSectionCurrentSection = workspaceActivity2.currentSection();
                    if (workspaceSectionCurrentSection != null) {
                        workspaceActivity2.updateNavSelection(workspaceSectionCurrentSection.getContent());
                    }
                    workspaceActivity2.showRootSection(new XtreamHomePage(workspaceActivity2));
                    break;
                } else {
                    workspaceActivity2.showToast("Could not save sign-out securely. Check device storage and try again.");
                    break;
                }
            case 6:
                WorkspaceActivity workspaceActivity3 = this.activity;
                AccountPanel accountPanel = new AccountPanel(workspaceActivity3);
                // The account panel is built only while connected; otherwise this action does
                // nothing.
                if (workspaceActivity3.isConnected()) {
                    ContentTab variantHolder2 = workspaceActivity3.connectionProfile;
                    accountPanel.open = true;
                    accountPanel.extra = AudioUtil.resolveLabel(variantHolder2);
                    accountPanel.server = android.support.v4.media.session.AppHelpers.displayAddress((String) workspaceActivity3.connectionProfile.primary);
                    accountPanel.username = (String) workspaceActivity3.connectionProfile.secondary;
                    LinearLayout linearLayoutVerticalLayout = UiStyle.verticalLayout(workspaceActivity3);
                    UiStyle.setPaddingDp(linearLayoutVerticalLayout, 24.0f, 22.0f, 24.0f, 18.0f);
                    linearLayoutVerticalLayout.setBackground(UiStyle.solidRoundedDrawable(workspaceActivity3, -15522246, 22.0f));
                    linearLayoutVerticalLayout.addView(UiStyle.createLabel(workspaceActivity3, "Account info", 26.0f, 600, -656385));
                    TextView textViewCreateLabel = UiStyle.createLabel(workspaceActivity3, workspaceActivity3.resolveConnectionTitle(), 18.0f, 400, -6573112);
                    textViewCreateLabel.setMaxLines(2);
                    LinearLayout.LayoutParams layoutParamsMatchParentParams = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(workspaceActivity3, layoutParamsMatchParentParams, 0.0f, 6.0f, 0.0f, 0.0f);
                    linearLayoutVerticalLayout.addView(textViewCreateLabel, layoutParamsMatchParentParams);
                    LinearLayout linearLayoutVerticalLayout2 = UiStyle.verticalLayout(workspaceActivity3);
                    accountPanel.container = linearLayoutVerticalLayout2;
                    LinearLayout.LayoutParams layoutParamsMatchParentParams2 = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(workspaceActivity3, layoutParamsMatchParentParams2, 0.0f, 18.0f, 0.0f, 0.0f);
                    linearLayoutVerticalLayout.addView(linearLayoutVerticalLayout2, layoutParamsMatchParentParams2);
                    // The panel first shows an empty account. The status is delivered later
                    // through overlayCallback.
                    accountPanel.showAccount(null, true);
                    LinearLayout linearLayoutHorizontalRow = workspaceActivity3.isPhoneLayout() ? new FlowLayout(workspaceActivity3) : UiStyle.horizontalRow(workspaceActivity3);
                    linearLayoutHorizontalRow.setGravity(8388613);
                    TextView textViewCreateSecondaryButton = workspaceActivity3.createSecondaryButton("Close", new WorkspaceAction(workspaceActivity3, 0));
                    AudioUtil.markFocusable(workspaceActivity3, textViewCreateSecondaryButton);
                    linearLayoutHorizontalRow.addView(textViewCreateSecondaryButton);
                    LinearLayout.LayoutParams layoutParamsMatchParentParams3 = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(workspaceActivity3, layoutParamsMatchParentParams3, 0.0f, 18.0f, 0.0f, 0.0f);
                    linearLayoutVerticalLayout.addView(linearLayoutHorizontalRow, layoutParamsMatchParentParams3);
                    ScrollView scrollView = new ScrollView(workspaceActivity3);
                    scrollView.setFillViewport(false);
                    scrollView.addView(linearLayoutVerticalLayout);
                    workspaceActivity3.showOverlay(scrollView, 560.0f, new RestoreTask(accountPanel, null, null, 13));
                    // Focus goes to Close only after showOverlay, so it lands inside the overlay.
                    textViewCreateSecondaryButton.requestFocus();
                    ContentCache contentCache = workspaceActivity3.libraryRepo;
                    OverlayCallback overlayCallback = new OverlayCallback(21, accountPanel);
                    ContentTab variantHolder3 = contentCache.source;
                    // Without a source, the panel keeps the empty state set by showAccount.
                    if (variantHolder3 != null) {
                        StatusInfo statusInfo = contentCache.pendingLoad;
                        // A status that is already loaded is delivered at once, on this thread.
                        if (statusInfo != null) {
                            overlayCallback.accept(statusInfo);
                            break;
                        } else {
                            // Load the account status in the background and deliver it to the panel.
                            int i = contentCache.generation;
                            androidx.leanback.widget.XtreamClient grid = contentCache.grid;
                            SecretKeyHolder secretKeyHolder = new SecretKeyHolder(contentCache, i, overlayCallback);
                            ((ExecutorService) grid.i).execute(new RestoreTask(grid, secretKeyHolder, variantHolder3, 5));
                            break;
                        }
                    }
                }
                break;
            case 7:
                WorkspaceActivity workspaceActivity4 = this.activity;
                // Credential loading (action 11) runs off the UI thread, on its own named thread.
                new Thread(new WorkspaceAction(workspaceActivity4, 11), "ztv-session-init").start();
                break;
            case 8:
                WorkspaceActivity workspaceActivity5 = this.activity;
                View view = workspaceActivity5.loadingPanel;
                // The loading panel stays visible while a library load is running.
                if (view != null && !workspaceActivity5.libraryLoading) {
                    view.setVisibility(View.GONE);
                    break;
                }
                break;
            case 9:
                WorkspaceActivity workspaceActivity6 = this.activity;
                View view2 = workspaceActivity6.toastView;
                if (view2 != null) {
                    // Cancelling first keeps an earlier toast animation from overlapping this one.
                    view2.animate().cancel();
                    // With animations disabled the toast hides at once. Otherwise it fades over
                    // 140 ms, and action 10 then sets it GONE.
                    if (!MotionUtils.animationsEnabled(workspaceActivity6)) {
                        workspaceActivity6.toastView.setVisibility(View.GONE);
                        break;
                    } else {
                        workspaceActivity6.toastView.animate().alpha(0.0f).setStartDelay(0L).setDuration(140L).withEndAction(new WorkspaceAction(workspaceActivity6, 10)).start();
                        break;
                    }
                }
                break;
            case 10:
                this.activity.toastView.setVisibility(View.GONE);
                break;
            // Runs on the thread started by action 7, so it does not touch views; results reach
            // the UI thread at the end.
            case 11:
                Activity activity = this.activity;
                ContentTab variantHolder4 = new ContentTab(activity);
                ServerPrefs serverPrefs = (ServerPrefs) variantHolder4.secondary;
                SharedPreferences encryptedPrefs = (SharedPreferences) variantHolder4.primary;
                ContentTab credentials = null;
                // Without EncryptedPrefs, the stored login is skipped and the default below is
                // used.
                if (encryptedPrefs != null) {
                    try {
                        // A missing or empty stored host falls back to serverPrefs.resolveHost().
                        String string = encryptedPrefs.getString("host", "");
                        if (string == null || string.isEmpty()) {
                            string = serverPrefs.resolveHost();
                        }
                        credentials = new ContentTab(android.support.v4.media.session.AppHelpers.normalizeAddress(string), encryptedPrefs.getString("username", ""), encryptedPrefs.getString("password", ""));
                    } catch (Exception e2) {
                        variantHolder4.clearSecureStorage();
                        variantHolder4.tertiary = "Secure storage is unavailable. Sign in again after checking the device's security settings.";
                    }
                }
                // Without readable stored credentials, fall back to the default host and empty login.
                if (credentials == null) {
                    credentials = new ContentTab(serverPrefs.resolveHost(), "", "");
                }
                // Both the holder and the credentials go to the UI thread as RestoreTask 9.
                activity.runOnUiThread(new RestoreTask(activity, variantHolder4, credentials, 9));
                break;
            case 12:
                WorkspaceActivity workspaceActivity7 = this.activity;
                // Without a current section there is nothing to enter.
                if (workspaceActivity7.currentSection() != null) {
                    workspaceActivity7.currentSection().onEnter();
                    break;
                }
                break;
            case 13:
                WorkspaceActivity workspaceActivity8 = this.activity;
                workspaceActivity8.openSection(SectionType.VOD);
                break;
            case 14:
                this.activity.refreshLibrary();
                break;
            default:
                WorkspaceActivity workspaceActivity9 = this.activity;
                workspaceActivity9.showConnectionDialog(workspaceActivity9.connectionProfile);
                break;
        }
    }
}
