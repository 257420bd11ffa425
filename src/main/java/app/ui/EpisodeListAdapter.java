/*
 * Binds a list of LibraryItem objects to EpisodeCardHolder cards in a RecyclerView. setItems
 * replaces the list only when sameItems finds a difference, and stable ids come from type and
 * stream id. Binding sizes the card from itemWidth, loads the poster or shows a type icon, and
 * shows mode-specific badges. It also draws watch progress taken from progressSource and wires
 * click, long-press and key listeners that report to the ItemActionListener. The public flags are
 * read on every bind, so a change shows after the next rebind.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibraryItem;
import app.content.WatchProgress;
import app.image.ImageLoader;
import common.Checks;
import app.util.AudioUtil;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class EpisodeListAdapter extends RecyclerView.Adapter {
    public final Context context;

    /**
     * Mode 1 shows rating badges. Mode 2 shows the type label, the optional remove button and the
     * added-date subtitle. The same value is passed to each holder.
     */
    public final int mode;

    /**
     * Used directly as a LayoutParams width, so it is in pixels. It also sets card height through
     * the aspect ratios in onBindViewHolder.
     */
    public final int itemWidth;

    public final ItemActionListener listener;

    public final ArrayList items = new ArrayList();

    /**
     * When false, the title block is hidden except for live items and items with no usable poster,
     * which would otherwise show no name.
     */
    public boolean showHeader = true;

    public boolean showRemoveButton;

    public boolean showMoreButton;

    public boolean showDates = true;

    /**
     * Only progressSource.owner.posterMarks is read. A null source shows no progress bars.
     */
    public KeyHandler progressSource;

    /**
     * Formats the added timestamp as day, short month and 24-hour time with English month names.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, HH:mm", Locale.ENGLISH);

    public EpisodeListAdapter(WorkspaceActivity context, int mode, int itemWidth, ItemActionListener listener) {
        this.context = context;
        this.mode = mode;
        this.itemWidth = itemWidth;
        this.listener = listener;
        // Stable ids depend on getItemId giving each item a distinct value, which the type and id
        // packing provides.
        setHasStableIds(true);
    }

    /**
     * Returns true only when both lists have the same size and, position by position, hold the
     * same reference or items equal in id, type, added time and every string field. The same items
     * in a new order count as different.
     */
    public static boolean sameItems(List oldItems, List newItems) {
        if (oldItems.size() != newItems.size()) {
            return false;
        }
        for (int i = 0; i < oldItems.size(); i++) {
            LibraryItem oldItem = (LibraryItem) oldItems.get(i);
            LibraryItem newItem = (LibraryItem) newItems.get(i);
            if (!(oldItem == newItem || (oldItem.id == newItem.id && oldItem.type == newItem.type && oldItem.added == newItem.added && oldItem.title.equals(newItem.title) && oldItem.imageUrl.equals(newItem.imageUrl) && oldItem.rating.equals(newItem.rating) && oldItem.extension.equals(newItem.extension) && oldItem.detail.equals(newItem.detail) && oldItem.categoryId.equals(newItem.categoryId)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        LibraryItem item = (LibraryItem) this.items.get(position);
        // Content type ordinal in the high bits, stream id in the low 32 bits
        return (((long) item.type.ordinal()) << 40) | (((long) item.id) & 4294967295L);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpisodeCardHolder itemHolder = (EpisodeCardHolder) holder;
        LibraryItem item = (LibraryItem) this.items.get(position);
        boolean live = item.type == XtreamContentType.LIVE;
        int cardWidth = this.itemWidth;
        // Live channels use a 159:89 landscape box and everything else a 2:3 poster box. A width
        // of 318 gives 178 for live and 477 otherwise.
        int cardHeight = live ? Math.round((((float) cardWidth) * 89.0f) / 159.0f) : Math.round(((float) cardWidth) * 1.5f);
        itemHolder.card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardHeight));
        itemHolder.poster.setScaleType(live ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // Live logos are fitted inside 18dp of padding, while posters fill the card edge to edge
        // with cropping.
        int backdropPadding = live ? UiStyle.dpToPxInt(this.context, 18.0f) : 0;
        itemHolder.poster.setPadding(backdropPadding, backdropPadding, backdropPadding, backdropPadding);
        // A URL that fails Checks.isUsable is treated as missing, which shows the type icon.
        String posterUrl = Checks.isUsable(item.imageUrl) ? item.imageUrl : "";
        itemHolder.typeBadge.setVisibility(posterUrl.isEmpty() ? View.VISIBLE : View.GONE);
        UiStyle.setTextOrIcon(itemHolder.typeBadge, live ? "live_tv" : item.type == XtreamContentType.SERIES ? "tv" : "movie");
        ImageLoader.load(posterUrl, itemHolder.poster);
        String rating = item.rating;
        // The rating text is set even when the badge is hidden, so a recycled card never keeps a
        // stale rating.
        boolean showRating = this.mode == 1 && !rating.isEmpty();
        itemHolder.ratingBadge.setVisibility(showRating ? View.VISIBLE : View.GONE);
        itemHolder.ratingText.setText(rating);
        if (this.mode == 2) {
            itemHolder.statusLabel.setVisibility(View.VISIBLE);
            itemHolder.statusLabel.setText(item.type == XtreamContentType.LIVE ? "live" : item.type == XtreamContentType.SERIES ? "series" : "movie");
            itemHolder.statusLabel.setTextColor(item.type == XtreamContentType.LIVE ? -1092784 : item.type == XtreamContentType.SERIES ? -5552196 : -12409355);
            itemHolder.removeButton.setVisibility(this.showRemoveButton ? View.VISIBLE : View.GONE);
            // The added value is treated as seconds and multiplied into milliseconds. A value of 0
            // or less hides the subtitle and clears its text.
            itemHolder.subtitleText.setVisibility((!this.showDates || item.added <= 0) ? View.GONE : View.VISIBLE);
            itemHolder.subtitleText.setText(item.added > 0 ? this.dateFormat.format(new Date(item.added * 1000)) : "");
        }
        int progress = 0;
        // Progress appears only when progressSource is set. Marks are looked up by id alone and
        // clamped to 0–100.
        if (this.progressSource != null) {
            WatchProgress mark = this.progressSource.owner.posterMarks.get(item.id);
            progress = Math.max(0, Math.min(100, mark != null && mark.isInProgress() ? mark.percentWatched() : 0));
        }
        // Visibility is reset on every bind, so a recycled holder that showed progress for an
        // earlier item hides its bar when the new item has none.
        itemHolder.progressBar.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
        if (progress > 0) {
            LinearLayout.LayoutParams watchedParams = (LinearLayout.LayoutParams) itemHolder.progressWatched.getLayoutParams();
            watchedParams.weight = (float) progress;
            itemHolder.progressWatched.setLayoutParams(watchedParams);
            LinearLayout.LayoutParams remainingParams = (LinearLayout.LayoutParams) itemHolder.progressRemaining.getLayoutParams();
            // The weights add up to 100, so a progress of 40 gives the watched view 40 and the
            // remaining view 60.
            remainingParams.weight = (float) Math.max(0, 100 - progress);
            itemHolder.progressRemaining.setLayoutParams(remainingParams);
        }
        itemHolder.titleText.setText(item.title);
        itemHolder.root.setContentDescription(item.title);
        itemHolder.removeButton.setContentDescription("Remove " + item.title);
        itemHolder.moreButton.setContentDescription("More options for " + item.title);
        itemHolder.moreButton.setVisibility(this.showMoreButton && UiStyle.isTvScreen(this.context) ? View.VISIBLE : View.GONE);
        // The text width is fixed to the card width so long titles ellipsize under the card rather
        // than widening it.
        itemHolder.textContainer.setVisibility(this.showHeader || live || posterUrl.isEmpty() ? View.VISIBLE : View.GONE);
        itemHolder.textContainer.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, -2));
        // Listeners are recreated on each bind and take the holder rather than a captured
        // position. Ids 0, 1 and 2 select the root, remove and "more" handlers in
        // PositionClickListener.
        itemHolder.root.setOnClickListener(new PositionClickListener(this, itemHolder, 0));
        itemHolder.removeButton.setOnClickListener(new PositionClickListener(this, itemHolder, 1));
        itemHolder.moreButton.setOnClickListener(new PositionClickListener(this, itemHolder, 2));
        itemHolder.root.setOnLongClickListener(new LongClickHandler(this, itemHolder, 1));
        itemHolder.root.setOnKeyListener(new ItemKeyListener(this, itemHolder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeCardHolder(this.context, this.mode);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        EpisodeCardHolder itemHolder = (EpisodeCardHolder) holder;
        // Clears the poster's tag, stops any running animation and drops the bitmap, so a recycled
        // card does not briefly show the previous poster.
        itemHolder.poster.setTag((Object) null);
        VisibilityImageView visibilityImageView = itemHolder.poster;
        visibilityImageView.animate().cancel();
        visibilityImageView.setImageBitmap(null);
    }

    /**
     * A null list empties the adapter. Otherwise the items are copied into the adapter's own list,
     * so later changes to the caller's list are not seen. An unchanged list skips
     * notifyDataSetChanged and the full rebind it causes.
     */
    public final void setItems(List newItems) {
        ArrayList arrayList = this.items;
        if (newItems == null || !sameItems(arrayList, newItems)) {
            arrayList.clear();
            if (newItems != null) {
                arrayList.addAll(newItems);
            }
            notifyDataSetChanged();
        }
    }
}
