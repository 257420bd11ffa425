/*
 * Delivers one bitmap to several waiting image views, held weakly so that a delivery never keeps a
 * destroyed view alive.
 */
package app.accessibility;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ui.MotionUtils;

/**
 * Shows a loaded poster on the views that waited for it and still show its url; a poster fetched
 * from the network fades in, one read from the disk cache appears at once.
 */
public final class ImageDeliveryTask implements Runnable {
    public final List views;
    public final String url;
    public final Bitmap bitmap;
    public final boolean fromDisk;

    public ImageDeliveryTask(List views, String url, Bitmap bitmap, boolean fromDisk) {
        this.views = views;
        this.url = url;
        this.bitmap = bitmap;
        this.fromDisk = fromDisk;
    }

    @Override
    public void run() {
        for (Object reference : views) {
            ImageView view = (ImageView) ((WeakReference) reference).get();
            // A collected view is skipped, and so is a view whose tag now names another url, which
            // happens when the view was reused for a different poster meanwhile.
            if (view == null || !url.equals(view.getTag())) {
                continue;
            }
            view.setImageBitmap(bitmap);
            if (!fromDisk && MotionUtils.animationsEnabled(view.getContext())) {
                view.setAlpha(0f);
                // The fade runs from fully transparent to opaque over 180 ms; with system
                // animations off, the bitmap simply appears.
                view.animate().alpha(1f).setDuration(180L).start();
            }
        }
    }
}
