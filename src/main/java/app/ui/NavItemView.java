/*
 * A sidebar navigation entry: an icon in a rounded frame above a small label. The constructor
 * builds it, applyStyle restyles it whenever its selected state changes, and onMeasure shrinks the
 * label to fit narrow widths. setSelected calls applyStyle only on an actual change. Accessibility
 * presents the entry as a button at one column of a single-row collection.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class NavItemView extends LinearLayout {
   /**
    * Picks the icon and is reported to accessibility as the column index.
    */
   public final int position;
   public final FrameLayout iconFrame;
   public final Drawable icon;
   public final TextView label;

   public NavItemView(WorkspaceActivity activity, int position, String title, String description) {
      super(activity);
      this.position = position;
      this.setOrientation(1);
      this.setGravity(17);
      // Padding and minimum height are given in dp and converted through dpToPx, so they scale
      // with screen density.
      this.setPadding(0, dpToPx(activity, 8.0F), 0, dpToPx(activity, 8.0F));
      this.setMinimumHeight(dpToPx(activity, 72.0F));
      this.setId(View.generateViewId());
      this.setContentDescription(description);
      this.setFocusable(true);
      this.setClickable(true);
      ColorStateList rippleColor = ColorStateList.valueOf(674817243);
      GradientDrawable mask = new GradientDrawable();
      mask.setColor(-1);
      mask.setCornerRadius((float)dpToPx(activity, 18));
      // The ripple has no content drawable. The white mask only limits the ripple to a rectangle
      // with an 18dp corner radius.
      this.setBackground(new RippleDrawable(rippleColor, (Drawable)null, mask));
      this.setForeground(UiStyle.focusableBackground(activity, 24.0F));
      this.iconFrame = new FrameLayout(activity);
      // Mode 4 hides the frame and its children from accessibility. With the label also excluded
      // (mode 2), services read the item's own content description.
      this.iconFrame.setImportantForAccessibility(4);
      int frameWidth = dpToPx(activity, 54.0F);
      int frameHeight = dpToPx(activity, 34.0F);
      this.addView(this.iconFrame, new LayoutParams(frameWidth, frameHeight));
      ImageView iconView = new ImageView(activity);
      // position must be 0 to 4. Any other value indexes past this array and throws.
      String[] iconNames = new String[]{"dashboard", "live_tv", "movie", "video_library", "settings"};
      // mutate gives this view its own drawable state, so the later setTint calls do not tint
      // other users of the same icon.
      this.icon = activity.getDrawable(CheckIcon.iconResource(iconNames[position])).mutate();
      iconView.setImageDrawable(this.icon);
      int iconWidth = dpToPx(activity, 27.0F);
      int iconHeight = dpToPx(activity, 27.0F);
      this.iconFrame.addView(iconView, new FrameLayout.LayoutParams(iconWidth, iconHeight, 17));
      this.label = UiStyle.createSingleLineLabel(activity, title, 18.0F, 500, -5061162);
      // Unit 2 is sp, so the label is set to 12sp in place of the 18 passed to
      // createSingleLineLabel. onMeasure may shrink it further.
      this.label.setTextSize(2, 12.0F);
      this.label.setGravity(17);
      this.label.setTextAlignment(1);
      this.label.setImportantForAccessibility(2);
      LayoutParams labelParams = new LayoutParams(-1, -2);
      labelParams.topMargin = dpToPx(activity, 6.0F);
      this.addView(this.label, labelParams);
      // Sets the unselected look at construction, since setSelected only restyles on a change.
      this.applyStyle(false);
   }

   /**
    * Rounds to the nearest pixel. For example, 8dp at density 2.75 is 22.0, giving 22px, and 6dp
    * at density 1.5 gives 9px.
    */
   public static int dpToPx(Context context, float dp) {
      return Math.round(dp * context.getResources().getDisplayMetrics().density);
   }

   public final void applyStyle(boolean selected) {
      int color;
      if (selected) {
         color = -16374740;
      } else {
         color = -5061162;
      }

      this.icon.setTint(color);
      FrameLayout frame = this.iconFrame;
      // The scale animation only plays when selected and attached. Any running animation is
      // cancelled first. With animations off, the scale is reset to 1 at once. Otherwise the frame
      // grows from 0.92 to full size over 220 ms.
      if (selected && this.isAttachedToWindow()) {
         frame.animate().cancel();
         if (!MotionUtils.animationsEnabled(frame.getContext())) {
            frame.setScaleX(1.0F);
            frame.setScaleY(1.0F);
         } else {
            frame.setScaleX(0.92F);
            frame.setScaleY(0.92F);
            frame.animate().scaleX(1.0F).scaleY(1.0F).setStartDelay(0L).setDuration(220L).setInterpolator(MotionUtils.STANDARD).withEndAction((Runnable)null).start();
         }
      }

      if (selected) {
         color = -656385;
      } else {
         color = -5061162;
      }

      this.label.setTextColor(color);
      TextView labelView = this.label;
      int weight;
      if (selected) {
         weight = 700;
      } else {
         weight = 500;
      }

      labelView.setTypeface(UiStyle.typefaceForWeight(weight));
      // A selected item gets a gradient frame background with 17dp corners and a 1dp stroke.
      // Deselecting removes it.
      if (selected) {
         GradientDrawable highlight = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-10293275, -14166834});
         highlight.setCornerRadius((float)dpToPx(this.getContext(), 17.0F));
         highlight.setStroke(dpToPx(this.getContext(), 1.0F), -1719795727);
         frame.setBackground(highlight);
      } else {
         frame.setBackground((Drawable)null);
      }

   }

   @Override
   public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
      super.onInitializeAccessibilityNodeInfo(info);
      // Reporting the Button class makes accessibility services announce the entry as a button.
      info.setClassName("android.widget.Button");
      boolean selected = this.isSelected();
      // Row 0, span 1, column position, span 1, not a heading, with the current selected state.
      AccessibilityNodeInfo.CollectionItemInfo itemInfo = AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, this.position, 1, false, selected);
      info.setCollectionItemInfo(itemInfo);
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The label is shrunk so that the widest of the three longest titles, in bold, fits the width
      // minus 6dp. It never grows past 12sp. For example, with text 100px wide and 80px available,
      // the size is scaled by 0.8.
      float textSize = TypedValue.applyDimension(2, 12.0F, this.getResources().getDisplayMetrics());
      TextView labelView;
      Paint paint = new Paint((labelView = this.label).getPaint());
      paint.setTypeface(UiStyle.typefaceForWeight(700));
      paint.setTextSize(textSize);
      // The three fixed titles are measured instead of this label's own text. Every item with the
      // same width therefore gets the same label size.
      float widestText = Math.max(paint.measureText("Dashboard"), Math.max(paint.measureText("TV Shows"), paint.measureText("Settings")));
      // Clamped to at least 1px, so a zero width gives a tiny, positive size instead of zero or a
      // negative one.
      float available = (float)Math.max(1, MeasureSpec.getSize(widthMeasureSpec) - dpToPx(this.getContext(), 6.0F));
      textSize *= Math.min(1.0F, available / Math.max(1.0F, widestText));
      // setTextSize requests a new layout, so skipping differences of 0.1px or less keeps each
      // measure pass from triggering another.
      if (Math.abs(labelView.getTextSize() - textSize) > 0.1F) {
         labelView.setTextSize(0, textSize);
      }

      // The label size is updated before super.onMeasure, so the children are measured at the new
      // size.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   public void setSelected(boolean selected) {
      boolean changed;
      // The comparison must happen before super.setSelected, because isSelected returns the new
      // value afterwards.
      if (selected != this.isSelected()) {
         changed = true;
      } else {
         changed = false;
      }

      super.setSelected(selected);
      // label is null until the constructor assigns it, so a setSelected call before then skips
      // the styling.
      if (this.label != null && changed) {
         this.applyStyle(selected);
      }

   }
}
