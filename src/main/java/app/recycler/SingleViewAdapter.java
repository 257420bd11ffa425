/*
 * Shows one given view as the single row of a RecyclerView, with item id 0. Each holder creation
 * first detaches the view from any earlier parent, because an Android view can have only one
 * parent, and then gives it RecyclerView layout params that fill the width and wrap the height.
 * The holder is an anonymous subclass, since RecyclerView.ViewHolder is abstract.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter of one fixed row holding view, so a header or footer scrolls with a list inside
 * androidx's ConcatAdapter. The row has a stable id.
 */
public final class SingleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final View view;

    public SingleViewAdapter(View view) {
        this.view = view;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
