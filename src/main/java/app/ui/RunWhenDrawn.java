/*
 * A one-shot pre-draw listener. It runs an action just before the next draw of a detail page's
 * episodes column, but only if that render is still the page's current one.
 */
package app.ui;

import android.view.ViewTreeObserver;

public final class RunWhenDrawn implements ViewTreeObserver.OnPreDrawListener {
    public final ContentDetailPage owner;
    public final int token;
    public final Runnable action;

    public RunWhenDrawn(ContentDetailPage page, int token, Runnable action) {
        this.owner = page;
        this.token = token;
        this.action = action;
    }

    @Override
    public final boolean onPreDraw() {
        ContentDetailPage page = this.owner;
        ViewTreeObserver viewTreeObserver = page.episodesColumn.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // Removes itself first so it fires only once. The alive check avoids the
            // IllegalStateException that removing from a dead observer throws.
            viewTreeObserver.removeOnPreDrawListener(this);
        }
        // Skipped if the page was released, if the page re-rendered since this listener was made
        // (renderGeneration no longer equals token), or if the page is no longer the current
        // section.
        if (!page.released && token == page.renderGeneration && page.activity.currentSection() == page) {
            action.run();
        }
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
