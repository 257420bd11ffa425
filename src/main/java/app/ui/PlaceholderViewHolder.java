package app.ui;

import android.view.View;

import g2.ItemHolder;

/**
 * Holder that wraps the given view and binds no data.
 */
public final class PlaceholderViewHolder extends ItemHolder {
    public PlaceholderViewHolder(View view) {
        super(view);
    }
}
