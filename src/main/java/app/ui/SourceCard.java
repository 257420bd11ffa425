/*
 * Builds a vertical card holder: a rounded poster frame that stacks the image, a placeholder icon,
 * a hidden menu button and a bottom progress bar, with title and subtitle lines beneath it. The
 * live flag chooses the icon, the image scaling and padding, and the frame's aspect ratio. The
 * width argument sets the frame width and both text widths. The fields expose these parts so
 * binding code can fill them in.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SourceCard extends RecyclerView.ViewHolder {
    public final CheckIcon iconView;
    public final VisibilityImageView posterView;
    public final FrameLayout actionContainer;
    public final LinearLayout progressBar;
    public final View progressFill;
    public final View progressRest;
    public final TextView titleView;
    public final TextView subtitleView;

    public SourceCard(Context context, boolean live, int width) {
        super(new LinearLayout(context));
        LinearLayout root = (LinearLayout) this.itemView;
        root.setOrientation(1);
        root.setFocusable(true);
        root.setClickable(true);
        root.setClipChildren(false);
        FrameLayout posterFrame = new FrameLayout(context);
        posterFrame.setBackground(UiStyle.strokedRoundedDrawable(context, -15522246, 12.0f, 1.0f, 234881023));
        // Clips children to the frame's rounded outline, so the poster image is cut at the rounded
        // corners.
        posterFrame.setClipToOutline(true);
        this.iconView = UiStyle.createIconView(context, live ? "live_tv" : "movie", 36.0f, UiStyle.blendAlpha(0.3f, -656385));
        this.posterView = new VisibilityImageView(this, context, 2);
        // Live logos are fitted whole inside 22dp of padding; other posters are cropped to fill
        // the frame.
        this.posterView.setScaleType(live ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (live) {
            int pad = UiStyle.dpToPxInt(context, 22.0f);
            this.posterView.setPadding(pad, pad, pad, pad);
        }
        // Later FrameLayout children draw on top, so the icon sits over the image and the menu and
        // progress bar sit over both.
        posterFrame.addView(this.posterView, new FrameLayout.LayoutParams(-1, -1));
        posterFrame.addView(this.iconView, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout menuFrame = new FrameLayout(context);
        menuFrame.setBackground(UiStyle.solidRoundedDrawable(context, -654311424, 8.0f));
        menuFrame.addView(UiStyle.createIconView(context, "more_vert", 24.0f, -656385), new FrameLayout.LayoutParams(-1, -1));
        UiStyle.makeFocusable(menuFrame, 8.0f);
        // The menu button starts hidden.
        menuFrame.setVisibility(View.GONE);
        // The menu button is a 64dp square pinned to the top-end corner, 4dp in from the top and
        // the end.
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(UiStyle.dpToPxInt(context, 64.0f), UiStyle.dpToPxInt(context, 64.0f), 8388661);
        menuParams.setMargins(0, UiStyle.dpToPxInt(context, 4.0f), UiStyle.dpToPxInt(context, 4.0f), 0);
        posterFrame.addView(menuFrame, menuParams);
        this.actionContainer = menuFrame;
        this.progressBar = UiStyle.horizontalRow(context);
        this.progressBar.setBackground(UiStyle.solidRoundedDrawable(context, 1711276032, 999.0f));
        this.progressFill = new View(context);
        this.progressFill.setBackground(UiStyle.solidRoundedDrawable(context, -13048613, 999.0f));
        this.progressRest = new View(context);
        // The weights set the split: with 0 and 100 the fill starts empty. The filled share is the
        // fill weight divided by the sum of both weights, so 30 and 70 would show 30%.
        this.progressBar.addView(this.progressFill, new LinearLayout.LayoutParams(0, -1, 0.0f));
        this.progressBar.addView(this.progressRest, new LinearLayout.LayoutParams(0, -1, 100.0f));
        // The bar is 4dp tall at the bottom of the frame, 10dp in from the sides and the bottom.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-1, UiStyle.dpToPxInt(context, 4.0f), 80);
        progressParams.setMargins(UiStyle.dpToPxInt(context, 10.0f), 0, UiStyle.dpToPxInt(context, 10.0f), UiStyle.dpToPxInt(context, 10.0f));
        posterFrame.addView(this.progressBar, progressParams);
        // Live channels get a 16:9 frame, everything else a 2:3 poster.
        int posterHeight = Math.round(live ? (float) width * 9.0f / 16.0f : (float) width * 1.5f);
        // For example, a width of 160px gives a frame 90px tall for live channels and 240px tall
        // otherwise.
        root.addView(posterFrame, new LinearLayout.LayoutParams(width, posterHeight));
        this.titleView = UiStyle.createSingleLineLabel(context, "", 13.6f, 600, -656385);
        // Both text lines use the poster width, so single-line labels are cut at the card's edge.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(width, -2);
        UiStyle.setMarginsDp(context, titleParams, 2.0f, 8.0f, 2.0f, 0.0f);
        root.addView(this.titleView, titleParams);
        this.subtitleView = UiStyle.createSingleLineLabel(context, "", 11.5f, 400, -6573112);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(width, -2);
        UiStyle.setMarginsDp(context, subtitleParams, 2.0f, 3.0f, 2.0f, 0.0f);
        root.addView(this.subtitleView, subtitleParams);
        UiStyle.attachFocusHighlight(root, root);
        // Read after attachFocusHighlight, so the listener that call set on the root is handed to
        // FocusDispatcher instead of being lost when setOnFocusChangeListener replaces it.
        View.OnFocusChangeListener existingListener = root.getOnFocusChangeListener();
        root.setOnFocusChangeListener(new FocusDispatcher(posterFrame, context, existingListener, 1));
        root.setBackground(new GradientDrawable());
    }
}
