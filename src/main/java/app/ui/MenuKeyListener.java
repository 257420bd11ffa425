/*
 * Key listener that opens the episode menu of a ContentDetailPage for its item, anchored to the
 * view that received the key. Both kind values behave the same.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import app.content.LibraryItem;

public final class MenuKeyListener implements View.OnKeyListener {
    public final int kind;

    public final ContentDetailPage target;

    public final LibraryItem item;

    public MenuKeyListener(ContentDetailPage target, LibraryItem item, int kind) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // 82 is the menu key; only the first key-down opens the menu, repeats are still consumed
        switch (kind) {
            case 0:
                ContentDetailPage owner = target;
                View button = view;
                LibraryItem menuItem = item;
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        owner.showEpisodeMenu(button, menuItem);
                    }
                    handled = true;
                }
                // Returns false for every other key and for menu key-ups, so those events continue
                // to the view's normal handling.
                return handled;
            default:
                ContentDetailPage owner2 = target;
                View button2 = view;
                LibraryItem menuItem2 = item;
                boolean handled2 = false;
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        owner2.showEpisodeMenu(button2, menuItem2);
                    }
                    handled2 = true;
                }
                return handled2;
        }
    }
}
