/*
 * Builds, in code, the view tree for one library card used by EpisodeListAdapter. An outer
 * FrameLayout holds a focusable vertical root, with the poster card above a text block. The card
 * stacks the poster image, a type icon, a rating badge, a status label, a remove button, a "more"
 * button and a two-part progress bar. The status label, both buttons and the progress bar start
 * hidden, and the adapter shows or fills them per item when binding. The mode argument changes
 * corner radius and text layout, so the adapter must build holders with the same mode it binds
 * with.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AudioUtil;

/**
 * Every view is exposed as a final public field so the adapter can bind it directly without
 * lookups.
 */
public final class EpisodeCardHolder extends RecyclerView.ViewHolder {
    public final LinearLayout root;
    public final FrameLayout card;
    public final CheckIcon typeBadge;
    public final VisibilityImageView poster;
    public final LinearLayout ratingBadge;
    public final TextView ratingText;
    public final TextView statusLabel;
    public final FrameLayout removeButton;
    public final FrameLayout moreButton;
    public final LinearLayout progressBar;
    public final View progressWatched;
    public final View progressRemaining;
    public final LinearLayout textContainer;
    public final TextView titleText;
    public final TextView subtitleText;

    public EpisodeCardHolder(Context context, int mode) {
        // Clipping is turned off on the outer frame and the root so children may draw outside
        // their own bounds.
        super(new FrameLayout(context));
        ViewGroup group = (ViewGroup) this.itemView;
        group.setClipChildren(false);
        group.setClipToPadding(false);
        LinearLayout container = UiStyle.verticalLayout(context);
        this.root = container;
        container.setFocusable(true);
        this.root.setClickable(true);
        this.root.setClipChildren(false);
        group.addView(this.root, new FrameLayout.LayoutParams(-2, -2));
        FrameLayout frame = new FrameLayout(context);
        this.card = frame;
        // Mode 1 uses 10dp corners and every other mode uses 8dp. The same radius feeds the
        // background, the focus foreground and the focus listener.
        float cornerDp = mode == 1 ? 10.0f : 8.0f;
        frame.setBackground(UiStyle.solidRoundedDrawable(context, -15522246, cornerDp));
        // Clips the poster and overlays to the card's outline, so they follow the shape of the
        // card background.
        this.card.setClipToOutline(true);
        this.card.setForeground(UiStyle.focusableBackground(context, cornerDp));
        CheckIcon createIconView = UiStyle.createIconView(context, "movie", 40.0f, UiStyle.blendAlpha(0.28f, -656385));
        this.typeBadge = createIconView;
        // The poster is added before the type icon so the icon draws on top of it. The adapter
        // hides the icon whenever a usable poster URL exists.
        VisibilityImageView visibilityImageView = new VisibilityImageView(this, context, 1);
        this.poster = visibilityImageView;
        this.card.addView(visibilityImageView, new FrameLayout.LayoutParams(-1, -1));
        this.card.addView(createIconView, new FrameLayout.LayoutParams(-1, -1));
        this.ratingBadge = UiStyle.horizontalRow(context);
        this.ratingBadge.setBackground(UiStyle.solidRoundedDrawable(context, -654311424, 6.0f));
        UiStyle.setPaddingDp(this.ratingBadge, 5.0f, 2.0f, 5.0f, 2.0f);
        CheckIcon createIconView2 = UiStyle.createIconView(context, "star", 13.0f, -11870592);
        LinearLayout.LayoutParams iconParams = UiStyle.sizedLayoutParams(context, 14.0f, 14.0f);
        UiStyle.setMarginsDp(context, iconParams, 0.0f, 0.0f, 2.0f, 0.0f);
        this.ratingBadge.addView(createIconView2, iconParams);
        // The rating text starts empty and is filled on bind. The badge has no initial visibility
        // set, so the adapter decides it each time.
        TextView createLabel = UiStyle.createLabel(context, "", 11.52f, 600, -11870592);
        this.ratingText = createLabel;
        this.ratingBadge.addView(createLabel);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, -2, 8388661);
        badgeParams.setMargins(0, UiStyle.dpToPxInt(context, 6.0f), UiStyle.dpToPxInt(context, 6.0f), 0);
        this.card.addView(this.ratingBadge, badgeParams);
        TextView createLabel2 = UiStyle.createLabel(context, "", 9.0f, 700, -12409355);
        this.statusLabel = createLabel2;
        createLabel2.setAllCaps(true);
        this.statusLabel.setBackground(UiStyle.solidRoundedDrawable(context, -654311424, 4.0f));
        UiStyle.setPaddingDp(this.statusLabel, 6.0f, 3.0f, 6.0f, 3.0f);
        this.statusLabel.setVisibility(View.GONE);
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
        statusParams.setMargins(UiStyle.dpToPxInt(context, 6.0f), UiStyle.dpToPxInt(context, 6.0f), 0, 0);
        this.card.addView(this.statusLabel, statusParams);
        FrameLayout frame2 = new FrameLayout(context);
        frame2.setBackground(UiStyle.circleDrawable(Integer.MIN_VALUE));
        frame2.addView(UiStyle.createIconView(context, "close", 18.0f, -1), new FrameLayout.LayoutParams(-1, -1));
        frame2.setVisibility(View.GONE);
        UiStyle.makeFocusable(frame2, 999.0f);
        // The remove button is 64dp square on TV screens and 28dp elsewhere, which gives a larger
        // focus target for remote navigation.
        int removeButtonSize = UiStyle.isTvScreen(context) ? 64 : 28;
        FrameLayout.LayoutParams removeParams = new FrameLayout.LayoutParams(UiStyle.dpToPxInt(context, removeButtonSize), UiStyle.dpToPxInt(context, removeButtonSize), 8388661);
        removeParams.setMargins(0, UiStyle.dpToPxInt(context, 4.0f), UiStyle.dpToPxInt(context, 4.0f), 0);
        this.card.addView(frame2, removeParams);
        this.removeButton = frame2;
        FrameLayout frame3 = new FrameLayout(context);
        frame3.setBackground(UiStyle.solidRoundedDrawable(context, -654311424, 8.0f));
        frame3.addView(UiStyle.createIconView(context, "more_horiz", 24.0f, -656385), new FrameLayout.LayoutParams(-1, -1));
        UiStyle.makeFocusable(frame3, 8.0f);
        frame3.setVisibility(View.GONE);
        // The "more" button sits 14dp above the card's bottom edge and is hidden until the adapter
        // enables it, which it does only on TV screens.
        FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(UiStyle.dpToPxInt(context, 64.0f), UiStyle.dpToPxInt(context, 64.0f), 8388693);
        moreParams.setMargins(0, 0, UiStyle.dpToPxInt(context, 4.0f), UiStyle.dpToPxInt(context, 14.0f));
        this.card.addView(frame3, moreParams);
        this.moreButton = frame3;
        LinearLayout createHorizontalRow = UiStyle.horizontalRow(context);
        this.progressBar = createHorizontalRow;
        createHorizontalRow.setBackground(UiStyle.solidRoundedDrawable(context, 1711276032, 999.0f));
        View view = new View(context);
        this.progressWatched = view;
        view.setBackground(UiStyle.solidRoundedDrawable(context, -13048613, 999.0f));
        View view2 = new View(context);
        this.progressRemaining = view2;
        // The bar is split by layout weights: watched starts at 0 and remaining at 100. The
        // adapter sets weights that add up to 100, so a progress of 30 gives 30 to watched and 70
        // to remaining.
        this.progressBar.addView(view, new LinearLayout.LayoutParams(0, -1, 0.0f));
        this.progressBar.addView(view2, new LinearLayout.LayoutParams(0, -1, 100.0f));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-1, UiStyle.dpToPxInt(context, 4.0f), 80);
        progressParams.setMargins(UiStyle.dpToPxInt(context, 8.0f), 0, UiStyle.dpToPxInt(context, 8.0f), UiStyle.dpToPxInt(context, 8.0f));
        this.card.addView(this.progressBar, progressParams);
        // The bar starts hidden and is shown only when bound progress is above zero.
        this.progressBar.setVisibility(View.GONE);
        this.root.addView(this.card);
        LinearLayout verticalLayout = UiStyle.verticalLayout(context);
        this.textContainer = verticalLayout;
        // Mode 1 shows a single dimmer title line. Its subtitleText is created but never added to
        // a layout, which keeps the field non-null for code that touches it.
        if (mode == 1) {
            TextView createSingleLineLabel = UiStyle.createSingleLineLabel(context, "", 12.8f, 400, -6573112);
            this.titleText = createSingleLineLabel;
            this.subtitleText = new TextView(context);
            UiStyle.setPaddingDp(this.textContainer, 8.0f, 21.0f, 8.0f, 14.0f);
            this.textContainer.addView(createSingleLineLabel);
        } else {
            // Other modes show a brighter title with a smaller, 70% alpha subtitle 4dp below it.
            // Mode 2 uses that subtitle for the added date.
            TextView createSingleLineLabel2 = UiStyle.createSingleLineLabel(context, "", 12.8f, 500, -656385);
            this.titleText = createSingleLineLabel2;
            TextView createSingleLineLabel3 = UiStyle.createSingleLineLabel(context, "", 11.2f, 400, UiStyle.blendAlpha(0.7f, -656385));
            this.subtitleText = createSingleLineLabel3;
            UiStyle.setPaddingDp(this.textContainer, 10.0f, 8.0f, 10.0f, 10.0f);
            this.textContainer.addView(createSingleLineLabel2);
            LinearLayout.LayoutParams subtitleParams = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(context, subtitleParams, 0.0f, 4.0f, 0.0f, 0.0f);
            this.textContainer.addView(createSingleLineLabel3, subtitleParams);
        }
        this.root.addView(this.textContainer);
        // On TV the title wraps to at most two lines with an ellipsis, and always reserves two
        // lines. Cards with short titles therefore keep the same height as those with long ones.
        if (UiStyle.isTvScreen(context)) {
            this.titleText.setSingleLine(false);
            this.titleText.setMaxLines(2);
            this.titleText.setEllipsize(TextUtils.TruncateAt.END);
            this.titleText.setMinLines(2);
        }
        // attachFocusHighlight installs a focus listener first. It is read back and passed to
        // FocusHighlightListener, which then takes its place, so this read must stay after the
        // attach call.
        UiStyle.attachFocusHighlight(this.root, this.root);
        View.OnFocusChangeListener originalListener = this.root.getOnFocusChangeListener();
        this.root.setOnFocusChangeListener(new FocusHighlightListener(this, context, cornerDp, mode, originalListener));
        this.root.setBackground(new GradientDrawable());
    }
}
