/*
 * Builds one channel row entirely in code: a horizontal, focusable and clickable row holding a
 * rounded logo frame, a weighted name label, a hidden playing icon and a star icon. The adapter
 * fills the texts and sets playing at bind time. applyFocusState then derives the background, the
 * name colour and the font weight from focus and playing. A FocusChangeListener of kind 2 is
 * attached to the row with this holder.
 */
package app.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.TaskRunnable;
import app.playback.events.FocusChangeListener;

/**
 * One row of the live channel list: the channel logo (a live icon until the logo loads), the
 * name, a playing mark and the favorite star.
 */
public final class FavoriteItemHolder extends RecyclerView.ViewHolder {
    public final VisibilityImageView logo;
    public final CheckIcon liveIcon;
    public final TextView nameView;
    public final CheckIcon playingIcon;
    public final CheckIcon starButton;
    /** Runs when the row gains focus, after its focus look is applied; none is set for channels. */
    public TaskRunnable bindCallback;
    public boolean playing;

    public FavoriteItemHolder(Context context) {
        // The row is the item view and is created in the super call, so every child built below is
        // added to it.
        super(new LinearLayout(context));
        LinearLayout row = (LinearLayout) this.itemView;
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        UiStyle.setPaddingDp(row, 12, 6, 8, 6);
        row.setFocusable(true);
        row.setClickable(true);
        row.setMinimumHeight(UiStyle.dpToPxInt(context, UiStyle.isTvScreen(context) ? 56 : 64));

        FrameLayout logoFrame = new FrameLayout(context);
        logoFrame.setBackground(UiStyle.solidRoundedDrawable(context, 0xFF13263A, 6));
        // Clipping to the outline of the rounded background keeps the logo inside the frame's
        // rounded corners.
        logoFrame.setClipToOutline(true);
        liveIcon = UiStyle.createIconView(context, "live_tv", 20, UiStyle.blendAlpha(0.4f, 0xFFF5FBFF));
        logo = new VisibilityImageView(this, context, 0);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pad = UiStyle.dpToPxInt(context, 4);
        logo.setPadding(pad, pad, pad, pad);
        // The logo is added before the live icon, so the icon draws on top of it; both fill the
        // whole frame.
        logoFrame.addView(logo, new FrameLayout.LayoutParams(-1, -1));
        logoFrame.addView(liveIcon, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout.LayoutParams logoParams = UiStyle.sizedLayoutParams(context, 64, 36);
        UiStyle.setMarginsDp(context, logoParams, 0, 0, 12, 0);
        row.addView(logoFrame, logoParams);

        nameView = UiStyle.createSingleLineLabel(context, "", 15, 400, 0xFF9BB3C8);
        // Width 0 with weight 1 gives the name all the space left between the logo and the icons,
        // with the text cut off at the end.
        row.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1));

        playingIcon = UiStyle.createIconView(context, "play_arrow", 18, UiStyle.ACCENT);
        // GONE rather than INVISIBLE, so a row that is not playing gives that width to the name.
        playingIcon.setVisibility(android.view.View.GONE);
        LinearLayout.LayoutParams playingParams = UiStyle.sizedLayoutParams(context, 24, 24);
        UiStyle.setMarginsDp(context, playingParams, 8, 0, 0, 0);
        row.addView(playingIcon, playingParams);

        // The star is a touch target; on a TV the menu key or a long press toggles it.
        starButton = UiStyle.createIconView(context, "star_outline", 20, 0xFF9BB3C8);
        starButton.setClickable(true);
        // Not focusable, so D-pad focus stays on the row and never lands on the star.
        starButton.setFocusable(false);
        row.addView(starButton, UiStyle.sizedLayoutParams(context, 40, 40));

        row.setOnFocusChangeListener(new FocusChangeListener(2, this));
    }

    /** The focused, playing or plain look of the row. */
    public final void applyFocusState(boolean focused) {
        // Focus wins over playing. A focused row gets the accent fill whether or not it plays, an
        // unfocused playing row gets the faint light fill, and a plain row has no background.
        itemView.setBackground(focused ? UiStyle.solidRoundedDrawable(itemView.getContext(), UiStyle.alphaLow, 8)
                : playing ? UiStyle.solidRoundedDrawable(itemView.getContext(), UiStyle.blendAlpha(0.06f, 0xFFF5FBFF), 8) : null);
        nameView.setTextColor(focused || playing ? 0xFFF5FBFF : 0xFF9BB3C8);
        // The weight follows only playing, so focus changes the name's colour but never its
        // boldness.
        nameView.setTypeface(UiStyle.typefaceForWeight(playing ? 600 : 400));
    }
}
