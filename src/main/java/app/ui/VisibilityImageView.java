/*
 * Sets an image and shows or hides a companion view depending on whether a bitmap arrived. In
 * modes 0 to 2, a placeholder view on the item holder shows only while the bitmap is null. In mode
 * 3, a frame shows only when a bitmap is set.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class VisibilityImageView extends ImageView {
    public final int mode;
    public final Object target;

    /**
     * mode must match the holder type: 0 needs a FavoriteItemHolder, 1 an EpisodeCardHolder and 2
     * a SourceCard, or the cast in setImageBitmap throws.
     */
    public VisibilityImageView(RecyclerView.ViewHolder itemHolder, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.target = itemHolder;
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        switch (mode) {
            case 0:
                super.setImageBitmap(bitmap);
                ((FavoriteItemHolder) target).liveIcon.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
                break;
            case 1:
                super.setImageBitmap(bitmap);
                ((EpisodeCardHolder) target).typeBadge.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
                break;
            case 2:
                super.setImageBitmap(bitmap);
                ((SourceCard) target).iconView.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
                break;
            default:
                super.setImageBitmap(bitmap);
                ((FrameLayout) target).setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
                break;
        }
    }

    public VisibilityImageView(Context context, FrameLayout frameLayout) {
        super(context);
        this.mode = 3;
        this.target = frameLayout;
    }
}
