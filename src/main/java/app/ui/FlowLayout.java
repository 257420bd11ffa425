/*
 * Measures and places children in rows that wrap at the content width. onMeasure and onLayout
 * repeat the same wrap test, one with a running line width and one with an x cursor, so both
 * passes must change together or children will land outside the measured bounds. gapPx is used
 * both between children in a row and between rows.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays out its children left to right and wraps onto a new line when the next child doesn't fit.
 *
 * <p>Children with {@link LinearLayout.LayoutParams#width} set to {@link ViewGroup.LayoutParams#MATCH_PARENT}
 * start a new line and take its full content width.
 */
public final class FlowLayout extends LinearLayout {
    /**
     * 8dp in pixels, for example 16 px at density 2.0.
     */
    public final int gapPx;

    public FlowLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        gapPx = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width spec the size can be 0, and then every child after the first
        // starts its own line.
        int maxWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i = i + 1) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Used only for MATCH_PARENT children, which get exactly the row width minus their own
            // margins.
            int availableWidth = Math.max(0, maxWidth - params.leftMargin - params.rightMargin);
            int contentWidthSpec;
            if (params.width == LayoutParams.MATCH_PARENT) {
                contentWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
            } else {
                // Margins are passed as padding, so a wrap-content child is capped at maxWidth
                // minus its margins.
                contentWidthSpec = ViewGroup.getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        params.leftMargin + params.rightMargin,
                        params.width
                );
            }
            // Measure with no height constraint so text views report their real wrapped height, then
            // honour fixed heights if they ask for more.
            child.measure(contentWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Negative heights (MATCH_PARENT, WRAP_CONTENT) clamp to 0 and never force a
            // remeasure. A fixed 48 px height over a measured 30 px remeasures the child at
            // exactly 48.
            int targetHeight = Math.max(child.getMeasuredHeight(), Math.max(0, params.height));
            if (targetHeight != child.getMeasuredHeight()) {
                child.measure(contentWidthSpec, MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
            }
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // A gap is added only between children on the same line, never before the first one.
            int gap = lineWidth == 0 ? 0 : gapPx;
            if (lineWidth > 0 && (params.width == LayoutParams.MATCH_PARENT || lineWidth + gap + childWidth > maxWidth)) {
                usedWidth = Math.max(usedWidth, lineWidth);
                // Each finished line adds its height plus one gap. The last line is added after
                // the loop without a trailing gap.
                totalHeight += lineHeight + gapPx;
                lineWidth = 0;
                lineHeight = 0;
                gap = 0;
            }
            lineWidth += gap + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Uses the final width rather than the measure spec, so the wrap points match onMeasure
        // only when the parent grants the measured width.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i = i + 1) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            int gap = x == 0 ? 0 : gapPx;
            if (x > 0 && (params.width == LayoutParams.MATCH_PARENT || x + gap + childWidth > width)) {
                y += lineHeight + gapPx;
                x = 0;
                lineHeight = 0;
                gap = 0;
            }
            // The row starts at the left padding, then the gap, then the child's own left margin.
            int childLeft = getPaddingLeft() + x + gap + params.leftMargin;
            int childTop = y + params.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += gap + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
