/*
 * Binds the category manager's filtered categories to rows and paints each row's check from the
 * dialog's hidden set. The dialog owns all the state: getItemCount and onBindViewHolder read
 * owner.visibleCategories, and updateRow reads owner.hiddenIds, which is keyed by category title.
 * The dialog must call refresh after it changes either collection so that the rows are rebound.
 * Each row's click goes through a MultiClickListener that holds this adapter and the row's holder.
 */
package app.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibrarySection;
import app.ui.CategoryManagerDialog;
import app.ui.CategoryRowHolder;
import app.ui.MultiClickListener;
import app.ui.UiStyle;

/**
 * The category manager's list: one row per category that matches the filter, with a check while
 * the category is shown. A click toggles it (MultiClickListener 4).
 */
public final class CategoryListAdapter extends RecyclerView.Adapter<CategoryRowHolder> {
    /**
     * The dialog supplies the visible list, the hidden set and the activity used to build
     * drawables; the adapter keeps no copy of any of them.
     */
    public final CategoryManagerDialog owner;

    public CategoryListAdapter(CategoryManagerDialog owner) {
        this.owner = owner;
    }

    /** Rebinds every row after the filter or the hidden set changed. */
    public void refresh() {
        // Rebinds every row instead of diffing, so bound positions always match
        // owner.visibleCategories as it is at the time of the call.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return owner.visibleCategories.size();
    }

    @Override
    public CategoryRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryRowHolder holder = new CategoryRowHolder(owner);
        // Plain params: the grid's layout manager turns them into its own kind.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The listener keeps both this adapter and the holder, so its handler can reach the bound
        // row and repaint it through updateRow.
        holder.itemView.setOnClickListener(new MultiClickListener(4, this, holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryRowHolder holder, int position) {
        // The list must hold LibrarySection entries; any other element type throws
        // ClassCastException here.
        LibrarySection section = (LibrarySection) owner.visibleCategories.get(position);
        holder.titleText.setText(section.title);
        holder.countText.setText(String.valueOf(section.items.size()));
        updateRow(holder, section.title);
    }

    /** Paints the row's check: filled while the category is shown, an empty box while hidden. */
    public void updateRow(CategoryRowHolder holder, String title) {
        // Hiding is keyed by title, so two sections with the same title always share one shown or
        // hidden state.
        boolean shown = !owner.hiddenIds.contains(title);
        holder.checkIcon.setIcon(shown ? "check" : null);
        // Shown rows get a filled accent box; hidden rows get an outlined box whose stroke uses
        // the same color as a hidden title.
        holder.checkIcon.setBackground(shown ? UiStyle.solidRoundedDrawable(owner.activity, UiStyle.ACCENT, 4)
                : UiStyle.strokedRoundedDrawable(owner.activity, 0, 4, 2, -6573112));
        holder.titleText.setTextColor(shown ? -656385 : -6573112);
        // Accessibility services read this text, for example "Movies, hidden".
        holder.itemView.setContentDescription(title + (shown ? ", shown" : ", hidden"));
    }
}
