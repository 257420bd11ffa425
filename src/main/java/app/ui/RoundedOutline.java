/*
 * Builds the outline from the view's current width and height each time it is requested, with the
 * 12 dp radius converted using page.host's display density.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips the detail page's poster to a rectangle with 12 dp rounded corners.
 */
public final class RoundedOutline extends ViewOutlineProvider {
    public final ContentDetailPage page;

    public RoundedOutline(ContentDetailPage page) {
        this.page = page;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiStyle.dpToPx(page.host, 12));
    }
}
