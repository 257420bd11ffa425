/*
 * Routes a click on a card in a RowAdapter. The holder's binding position selects a QueueItem from
 * owner.rows, and its LibraryItem either starts playback or opens a ContentDetailPage on the
 * workspace activity. The activity is reached through the adapter's SelectionBuilder, whose ids
 * must be an XtreamHomePage.
 */
package app.ui;

import android.view.View;

import app.content.LibraryItem;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;

/**
 * Click handler for a SourceCard in a RowAdapter. Mode 0 only reads the binding position and does
 * nothing with it.
 */
public final class SourceCardClickListener implements View.OnClickListener {
    public final int mode;
    public final RowAdapter owner;
    public final SourceCard holder;

    public SourceCardClickListener(RowAdapter owner, SourceCard holder, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.owner.getClass();
                this.holder.getBindingAdapterPosition();
                break;
            }
            default: {
                RowAdapter owner = this.owner;
                ArrayList rows = owner.rows;
                // The position is read at click time rather than stored at bind time, so it
                // reflects any moves since binding.
                int position = this.holder.getBindingAdapterPosition();
                // A position of -1, or one past the end of rows, is ignored, so a click on a
                // holder that is unbound or stale does nothing.
                if (position == -1 || position >= rows.size()) {
                    return;
                }
                SelectionBuilder listener = owner.listener;
                QueueItem queueItem = (QueueItem) rows.get(position);
                // The cast requires listener.ids to be an XtreamHomePage; any other type throws
                // ClassCastException here.
                WorkspaceActivity activity = ((XtreamHomePage) listener.ids).activity;
                // When listener.frozen is set, every item plays directly. Otherwise only episodes
                // and live channels play, and other types open a detail page.
                if (listener.frozen) {
                    activity.launchPlayer(queueItem.item, null, false);
                } else {
                    LibraryItem item = queueItem.item;
                    XtreamContentType type = item.type;
                    if (type == XtreamContentType.EPISODE || type == XtreamContentType.LIVE) {
                        activity.launchPlayer(item, null, false);
                    } else {
                        // Example: a MOVIE item opens a new ContentDetailPage through pushSection,
                        // while an EPISODE or LIVE item plays at once.
                        activity.pushSection(new ContentDetailPage(activity, item));
                    }
                }
                break;
            }
        }
    }
}
