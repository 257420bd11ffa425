/*
 * Renders the Connection tab as a padded vertical container inside a ScrollView, whose children
 * are rebuilt from scratch on every query change or search clear. rebuild shows one of three
 * states: a sign-in prompt when not connected, a no-match notice when the search text is in
 * neither the connection title nor the address, or a card with title, type label, address and a
 * row of action buttons. Most buttons dispatch through ConnectionRunnable kinds 0 to 3, and
 * Account info uses a WorkspaceAction. buildView must run first, because rebuild returns early
 * while container is null.
 */
package app.ui;

import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.AudioUtil;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.Locale;

public final class ConnectionPage extends BaseContentTab {
    /**
     * Created in buildView and null until then; rebuild does nothing while it is null.
     */
    public LinearLayout container;
    /**
     * Reset to null at the start of each rebuild and set to the primary button of the state shown.
     * It stays null in the no-match state, so focusDefault then does nothing.
     */
    public TextView actionButton;
    /**
     * Stored by applyQuery already trimmed, with null turned into an empty string.
     */
    public String searchText;

    @Override
    public final String getKey() {
        return "Connection";
    }

    @Override
    public final SectionType getContent() {
        return SectionType.SOURCES;
    }

    @Override
    public final View buildView() {
        WorkspaceActivity activity = this.activity;
        this.container = UiStyle.verticalLayout(activity);
        // Side padding is 16dp on phone layouts and 28dp otherwise; top and bottom padding are the
        // same for both.
        UiStyle.setPaddingDp(this.container, activity.isPhoneLayout() ? 16.0f : 28.0f, 22.0f, activity.isPhoneLayout() ? 16.0f : 28.0f, 24.0f);
        // Fills the container before it is attached to the scroll view, so the first layout
        // already has content.
        rebuild();
        ScrollView view = new ScrollView(activity);
        view.setFillViewport(true);
        view.setVerticalScrollBarEnabled(false);
        // The container matches the scroll view's width and wraps its height; with fillViewport
        // set, it still stretches to at least the visible height.
        view.addView(this.container, new FrameLayout.LayoutParams(-1, -2));
        return view;
    }

    @Override
    public final void applyQuery(String str) {
        // Trimming means "  home " filters exactly like "home".
        this.searchText = str == null ? "" : str.trim();
        rebuild();
    }

    @Override
    public final void onSearchCleared() {
        // Rebuilds with whatever searchText currently holds; this method does not clear the field
        // itself.
        rebuild();
    }

    @Override
    public final void focusDefault() {
        View button = this.actionButton;
        if (button != null) {
            button.requestFocus();
        }
    }

    @Override
    public final String getSearchHint() {
        return "Search your connection...";
    }

    @Override
    public final String getAppliedQuery() {
        return this.searchText;
    }

    /**
     * Registers the button as focusable through AudioUtil, then adds it with wrap-content width
     * and a height of 64dp on phones or 44dp otherwise, plus the 0, 0, 12, 8 dp margins.
     * ConnectionRunnable reuses this for the sign-out dialog buttons.
     */
    public final void addRow(LinearLayout linearLayout, TextView textView) {
        WorkspaceActivity activity = this.activity;
        AudioUtil.markFocusable(activity, textView);
        LinearLayout.LayoutParams params = UiStyle.sizedLayoutParams(activity, -2.0f, activity.isPhoneLayout() ? 64.0f : 44.0f);
        UiStyle.setMarginsDp(activity, params, 0.0f, 0.0f, 12.0f, 8.0f);
        linearLayout.addView(textView, params);
    }

    public final void rebuild() {
        ViewGroup container = this.container;
        if (container == null) {
            return;
        }
        // Drops all old children and the old button reference, so a detached view is never left as
        // the focus target.
        container.removeAllViews();
        this.actionButton = null;
        this.container.addView(UiStyle.createLabel(this.activity, "Connection", 28.0f, 600, -656385));
        if (!this.activity.isConnected()) {
            TextView view = UiStyle.createLabel(this.activity, "Not signed in", 20.0f, 400, -6573112);
            WorkspaceActivity activity = this.activity;
            LinearLayout.LayoutParams params = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(activity, params, 0.0f, 20.0f, 0.0f, 18.0f);
            container.addView(view, params);
            TextView signInButton = this.activity.createPrimaryButton("Sign in", new ConnectionRunnable(this, 0));
            this.actionButton = signInButton;
            this.container.addView(signInButton);
            return;
        }
        // The displayed form of the profile's primary value; it is used both for matching and as
        // the card's third line.
        String subtitle = AppHelpers.displayAddress((String) this.activity.connectionProfile.primary);
        // The search runs against the title and the address joined by a space, so a query can hit
        // either part. For example, "home" matches the title "Home Server".
        String title = this.activity.resolveConnectionTitle() + " " + subtitle;
        // Locale.ROOT keeps case folding the same on every device locale, so the match does not
        // shift under locales with special casing rules.
        Locale locale = Locale.ROOT;
        String haystack = title.toLowerCase(locale);
        // An empty search always shows the card. Otherwise the lower-cased query must be a
        // substring of the lower-cased title and address.
        if (!this.searchText.isEmpty() && !haystack.contains(this.searchText.toLowerCase(locale))) {
            TextView view = UiStyle.createLabel(this.activity, "No connection matches your search.", 20.0f, 400, -6573112);
            WorkspaceActivity activity = this.activity;
            LinearLayout.LayoutParams params = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(activity, params, 0.0f, 20.0f, 0.0f, 0.0f);
            container.addView(view, params);
            return;
        }
        LinearLayout layout = UiStyle.verticalLayout(this.activity);
        UiStyle.setPaddingDp(layout, 20.0f, 18.0f, 20.0f, 18.0f);
        layout.setBackground(UiStyle.strokedRoundedDrawable(this.activity, -15522246, 14.0f, 1.0f, -13545110));
        WorkspaceActivity activity = this.activity;
        TextView view = UiStyle.createLabel(activity, activity.resolveConnectionTitle(), 24.0f, 600, -656385);
        view.setMaxLines(2);
        layout.addView(view);
        TextView view2 = UiStyle.createLabel(this.activity, "Xtream Codes", 18.0f, 400, -6573112);
        WorkspaceActivity activity2 = this.activity;
        LinearLayout.LayoutParams params2 = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity2, params2, 0.0f, 7.0f, 0.0f, 0.0f);
        layout.addView(view2, params2);
        TextView view3 = UiStyle.createLabel(this.activity, subtitle, 20.0f, 400, -6573112);
        view3.setMaxLines(3);
        WorkspaceActivity activity3 = this.activity;
        LinearLayout.LayoutParams params3 = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity3, params3, 0.0f, 7.0f, 0.0f, 16.0f);
        layout.addView(view3, params3);
        // On phones the buttons go into a FlowLayout; otherwise they go into a single horizontal
        // row.
        LinearLayout layout2 = this.activity.isPhoneLayout() ? new FlowLayout(this.activity) : UiStyle.horizontalRow(this.activity);
        TextView openLiveButton = this.activity.createPrimaryButton("Open LIVE", new ConnectionRunnable(this, 1));
        // Open LIVE becomes the default focus target for focusDefault.
        this.actionButton = openLiveButton;
        addRow(layout2, openLiveButton);
        WorkspaceActivity activity4 = this.activity;
        // This button acts on the activity through WorkspaceAction kind 6 rather than on this
        // page.
        addRow(layout2, activity4.createSecondaryButton("Account info", new WorkspaceAction(activity4, 6)));
        addRow(layout2, this.activity.createSecondaryButton("Edit", new ConnectionRunnable(this, 2)));
        addRow(layout2, this.activity.createSecondaryButton("Sign out", new ConnectionRunnable(this, 3)));
        layout.addView(layout2);
        WorkspaceActivity activity5 = this.activity;
        LinearLayout.LayoutParams params4 = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity5, params4, 0.0f, 20.0f, 0.0f, 0.0f);
        container.addView(layout, params4);
    }

    public ConnectionPage(WorkspaceActivity activity) {
        super(activity);
    }
}
