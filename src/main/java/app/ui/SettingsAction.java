/*
 * Runnable that carries out settings-page commands chosen by action code. The commands are:
 * category loads for SERIES (0), LIVE (8) and MOVIE (any other code), system document pickers for
 * backup export, backup import and crash-report saving, clearing the catalog cache, a sign-out
 * confirmation overlay, switching to the about section, and editing the connection. Each picker
 * uses its own request code (701, 702, 703) so the activity can tell the results apart.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AudioUtil;

public final class SettingsAction implements Runnable {
    public final int action;
    public final SettingsPage owner;

    public SettingsAction(final SettingsPage page, final int method) {
        action = method;
        owner = page;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                final SettingsPage page = owner;
                XtreamContentType contentType = XtreamContentType.SERIES;
                // forceRefresh is false, so a held list reaches the callback at once, and a stale
                // or missing one triggers a load.
                page.host.libraryRepo.loadItems(contentType, false, new CategoryLoadCallback(page, contentType));
                return;
            }
            case 1: {
                WorkspaceActivity host = owner.host;
                Intent createDocument = new Intent("android.intent.action.CREATE_DOCUMENT");
                createDocument.addCategory("android.intent.category.OPENABLE");
                createDocument.setType("application/json");
                // The name carries a year-month-day_hourminute timestamp. Locale.US keeps the
                // digits ASCII regardless of device language.
                createDocument.putExtra("android.intent.extra.TITLE", "mediaplayer_backup_" + new SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.US).format(new Date()) + ".json");
                try {
                    host.startActivityForResult(createDocument, 701);
                } catch (Exception e) {
                    host.showToast("No file app available to save the backup");
                }
                return;
            }
            case 2: {
                SettingsPage page = owner;
                WorkspaceActivity host = page.host;
                // Import is refused without a connection.
                if (!host.isConnected()) {
                    host.showToast("Sign in before restoring a connection's library data.");
                    return;
                }
                
                // The import counter is advanced, any pending action dropped, and the current
                // connection key recorded before the picker opens. The key is cleared again if the
                // picker cannot start.
                page.importGeneration++;
                page.pendingAction = null;
                page.importConnectionKey = AudioUtil.connectionKey(page.activity);
                
                Intent openDocument = new Intent("android.intent.action.OPEN_DOCUMENT");
                openDocument.addCategory("android.intent.category.OPENABLE");
                openDocument.setType("application/json");
                try {
                    host.startActivityForResult(openDocument, 702);
                } catch (Exception e) {
                    page.importConnectionKey = null;
                    host.showToast("No file app available to pick a backup");
                }
                return;
            }
            case 3: {
                WorkspaceActivity host = owner.host;
                // Besides queuing the store clear, this drops the in-memory lists, so the next
                // loadItems for a type has to load again.
                host.libraryRepo.clearCache();
                host.showToast("Catalog cache cleared");
                return;
            }
            case 4: {
                final SettingsPage page = owner;
                final WorkspaceActivity activity = page.activity;
                LinearLayout container = UiStyle.verticalLayout(activity);
                container.setBackground(UiStyle.solidRoundedDrawable(activity, -15522246, 18.0f));
                UiStyle.setPaddingDp(container, 24.0f, 24.0f, 24.0f, 24.0f);
                container.addView(UiStyle.createLabel(activity, "Sign out?", 26.0f, 600, -656385));
                TextView description = UiStyle.createLabel(activity, "Saved library data and downloaded files stay on this device.", 18.0f, 400, -6573112);
                LinearLayout.LayoutParams descParams = UiStyle.matchParentParams();
                UiStyle.setMarginsDp(activity, descParams, 0.0f, 12.0f, 0.0f, 20.0f);
                container.addView(description, descParams);
                
                final WorkspaceActivity host = page.host;
                // Phone layout wraps the buttons in a FlowLayout; other layouts use one
                // end-aligned row.
                LinearLayout buttonContainer = host.isPhoneLayout() ? new FlowLayout(activity) : UiStyle.horizontalRow(activity);
                buttonContainer.setGravity(8388613);
                
                final View cancelButton = host.createSecondaryButton("Cancel", new WorkspaceAction(host, 0));
                AudioUtil.markFocusable(activity, cancelButton);
                LinearLayout.LayoutParams cancelParams = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(activity, cancelParams, 0.0f, 0.0f, 16.0f, 0.0f);
                buttonContainer.addView(cancelButton, cancelParams);
                
                final TextView signOutButton = host.createPrimaryButton("Sign out", new WorkspaceAction(host, 5));
                AudioUtil.markFocusable(activity, signOutButton);
                buttonContainer.addView(signOutButton);
                
                container.addView(buttonContainer);
                host.showOverlay(container, 560.0f, null);
                // Initial focus rests on Cancel, not Sign out.
                cancelButton.requestFocus();
                return;
            }
            case 5: {
                WorkspaceActivity host = owner.host;
                Intent createDocument = new Intent("android.intent.action.CREATE_DOCUMENT");
                createDocument.addCategory("android.intent.category.OPENABLE");
                createDocument.setType("text/plain");
                createDocument.putExtra("android.intent.extra.TITLE", "mediaplayer-crash-report.txt");
                try {
                    host.startActivityForResult(createDocument, 703);
                } catch (RuntimeException e) {
                    host.showToast("No file app available to save the report");
                }
                return;
            }
            case 6: {
                SettingsPage page = owner;
                // The section is set before the rebuild so rebuildContent draws the about page.
                // The sidebar panel is hidden first.
                page.selectedSection = "about";
                page.host.hideSidebarPanel();
                page.rebuildContent();
                return;
            }
            case 7: {
                WorkspaceActivity host = owner.host;
                host.showConnectionDialog(host.connectionProfile);
                return;
            }
            case 8: {
                SettingsPage page = owner;
                XtreamContentType contentType = XtreamContentType.LIVE;
                page.host.libraryRepo.loadItems(contentType, false, new CategoryLoadCallback(page, contentType));
                return;
            }
            // Reached by every code above 8, so any unknown code loads MOVIE categories.
            default: {
                SettingsPage page = owner;
                XtreamContentType contentType = XtreamContentType.MOVIE;
                page.host.libraryRepo.loadItems(contentType, false, new CategoryLoadCallback(page, contentType));
            }
        }
    }
}
