/*
 * Binds QueueItem rows, each a LibraryItem with a percent and a label, into SourceCard holders.
 * Stable ids combine the content type and the item id, so an item keeps its id when the list
 * changes. Binding shows either the poster image or a type icon, the title, the label, and a
 * progress bar split by layout weights. It also wires click, long-click and key listeners that
 * share this adapter and the holder. Recycling clears the poster so that a reused card does not
 * carry the previous image.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibraryItem;
import app.image.ImageLoader;
import common.Checks;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;

/** Adapter for content rows showing a poster or type icon, title, progress label and progress bar. */
public final class RowAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final boolean isLive;
    public final int columnCount;
    public final SelectionBuilder listener;
    public final ArrayList rows = new ArrayList();

    public RowAdapter(WorkspaceActivity activity, boolean live, int columns, SelectionBuilder listener) {
        this.context = activity;
        this.isLive = live;
        // The columns argument is converted from dp to pixels before it reaches SourceCard.
        this.columnCount = UiStyle.dpToPxInt(activity, columns);
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return rows.size();
    }
    @Override public final long getItemId(int position) {
        LibraryItem item=((QueueItem)rows.get(position)).item;
        // The type ordinal is shifted 40 bits above the low 32 bits of the id; for example,
        // ordinal 2 and id 7 give (2<<40)|7.
        return ((long)item.type.ordinal()<<40)|(item.id & 0xffffffffL);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SourceCard(context, isLive, columnCount);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SourceCard row = (SourceCard) holder;
        final QueueItem preloadRow = (QueueItem) rows.get(position);
        final LibraryItem item = preloadRow.item;
        final int progress=preloadRow.percent;
        String progressLabel=preloadRow.label;
        // An unusable URL becomes the empty string, which both shows the fallback icon and is the
        // value passed to ImageLoader.
        String image= Checks.isUsable(item.imageUrl)? item.imageUrl : "";
        android.view.View fill = row.progressFill;
        TextView subtitle = row.subtitleView;
        VisibilityImageView thumb = row.posterView;
        android.view.View action = row.actionContainer;
        android.view.View itemView = row.itemView;
        CheckIcon mark = row.iconView;
        mark.setVisibility(image.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
        // The icon is live_tv for live lists, tv for series and episodes, and movie otherwise.
        UiStyle.setTextOrIcon(mark, isLive ? "live_tv"
                : (item.type != XtreamContentType.SERIES && item.type != XtreamContentType.EPISODE ? "movie" : "tv"));
        ImageLoader.load(image, thumb);
        TextView title = row.titleView;
        title.setText(item.title);
        itemView.setContentDescription(item.title
                + (progressLabel.isEmpty() ? "" : ", " + progressLabel));
        subtitle.setText(progressLabel);
        subtitle.setVisibility(progressLabel.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        row.progressBar.setVisibility(progress > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        // Example: 35 percent gives the fill weight 35 and the rest 65; a value of 0 or less hides
        // the bar and leaves the weights untouched.
        if (progress > 0) {
            ((LinearLayout.LayoutParams) fill.getLayoutParams()).weight = progress;
            ((LinearLayout.LayoutParams) row.progressRest.getLayoutParams()).weight = 100 - progress;
            fill.requestLayout();
        }
        // The options container stays hidden, although its description and click listener are
        // still set.
        action.setVisibility(android.view.View.GONE);
        action.setContentDescription("More options for " + item.title);
        action.setOnClickListener(new SourceCardClickListener(this, row, 0));
        itemView.setOnClickListener(new SourceCardClickListener(this, row, 1));
        itemView.setOnLongClickListener(new LongClickHandler(this, row, 2));
        itemView.setOnKeyListener(new ItemKeyListener(this, row, 2));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        SourceCard row = (SourceCard) holder;
        // The tag is cleared and the fade is cancelled before the bitmap is removed, so a recycled
        // card starts with no poster.
        row.posterView.setTag(null);
        VisibilityImageView thumb = row.posterView;
        thumb.animate().cancel();
        thumb.setImageBitmap(null);
    }
}
