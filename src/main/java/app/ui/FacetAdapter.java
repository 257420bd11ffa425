/*
 * Binds FacetItem entries into ConnectionRow holders for a RecyclerView and tracks one selected
 * id. Each bind sets the label, a count badge, the selected flag and an accessibility description,
 * then attaches a click listener that holds this adapter and the row. setSelectedId uses indexOfId
 * so that only the rows losing and gaining selection are refreshed.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.SortLabels;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.Objects;

public final class FacetAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final KeyHandler listener;
    public final boolean showCounts = true;
    public final java.util.ArrayList items = new java.util.ArrayList();
    public String selectedId;

    public FacetAdapter(WorkspaceActivity context, KeyHandler listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override public final int getItemCount(){return items.size();}
    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConnectionRow row = (ConnectionRow) holder;
        FacetItem item = (FacetItem) items.get(position);
        int count = item.count;
        row.titleView.setText(item.label);
        row.badgeView.setText(String.valueOf(count));
        // A negative count means no count: for example, count -1 hides the badge and also leaves
        // the count out of the content description.
        row.badgeView.setVisibility(showCounts && count >= 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (row.accessory != null) {
            row.accessory.setVisibility(android.view.View.GONE);
        }
        // Selection is matched by id, so an item with a null id is never shown as selected.
        row.selected = item.id != null && item.id.equals(selectedId);
        android.view.View target = row.itemView;
        target.setSelected(row.selected);
        target.setContentDescription(item.label
                + (showCounts && count >= 0 ? SortLabels.join(count, ", ", " items") : "")
                + (row.selected ? ", selected" : ""));
        row.applyState(target.isFocused());
        target.setOnClickListener(new MultiClickListener(0, this, row));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        ConnectionRow holder = new ConnectionRow(context);
        // Layout params come from the parent's layout manager, with full width (-1, MATCH_PARENT)
        // and wrap-content height (-2).
        holder.itemView.setLayoutParams(((RecyclerView) parent).getLayoutManager().generateLayoutParams(
                new ViewGroup.LayoutParams(-1, -2)));
        return holder;
    }

    public final int indexOfId(String id) {
        if (id == null) return -1;
        for (int i = 0; i < items.size(); i++)
            if (id.equals(((FacetItem) items.get(i)).id)) return i;
        return -1;
    }

    public final void setSelectedId(String id) {
        // An unchanged id does nothing. Otherwise the old and new rows each get one change
        // notification, and an id not found in items is skipped.
        if (!Objects.equals(selectedId, id)) {
            String previous = selectedId; selectedId = id;
            int before=indexOfId(previous), now=indexOfId(id);
            if(before>=0)notifyItemRangeChanged(before, 1); if(now>=0)notifyItemRangeChanged(now, 1);
        }
    }
}
