/*
 * Styles an episode card as its focus changes. It marks the card selected, sets an outline
 * foreground from UiStyle.outlineDrawable with textSize, and in mode 1 also recolors the title.
 * After its own styling it forwards the event to the optional delegate, so another focus listener
 * can be chained behind it.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
   public final EpisodeCardHolder section;
   public final Context context;
   public final float textSize;
   public final int mode;
   public final View.OnFocusChangeListener delegate;

   public FocusHighlightListener(EpisodeCardHolder section, Context context, float textSize, int mode, View.OnFocusChangeListener delegate) {
      this.section = section;
      this.context = context;
      this.textSize = textSize;
      this.mode = mode;
      this.delegate = delegate;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      EpisodeCardHolder holder = this.section;
      View card = holder.card;
      card.setSelected(hasFocus);
      // refreshDrawableState makes state-based drawables reflect the new selected state
      // immediately.
      card.refreshDrawableState();
      Context context = this.context;
      float size = this.textSize;
      Drawable outline;
      if (hasFocus) {
         outline = UiStyle.outlineDrawable(context, size);
      } else {
         // Clearing the foreground on focus loss leaves unfocused cards without an outline.
         outline = null;
      }

      card.setForeground(outline);
      if (this.mode == 1) {
         int color;
         TextView title;
         if (hasFocus) {
            color = -656385;
         } else {
            color = -6573112;
         }

         title = holder.titleText;
         title.setTextColor(color);
      }

      // A null delegate is allowed and simply skipped.
      View.OnFocusChangeListener delegate = this.delegate;
      if (delegate != null) {
         delegate.onFocusChange(view, hasFocus);
      }

   }
}
