/*
 * Stateless helpers for building views in code: dp-to-pixel conversion from the display density,
 * rounded and state-based drawables, LinearLayout params, labels, chips and icon views, and the
 * app's shared colours. The only cached state is the typeface table, filled on the first request
 * for each weight. Most helpers take a Context only to read its resources for density or
 * configuration.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Static view helpers: colours, drawables, layout params, dp conversion and the common views.
 */
public final class UiStyle {
    /** Accent colour of the app (buttons, selection). */
    public static final int ACCENT = 0xFF38E4DB;
    /** Focus outline colour. */
    public static final int FOCUS = 0xFF71F8ED;
    /** Fill behind a selected navigation item. */
    public static int selectionColor = 0x2938E4DB;
    /** Fill of the small title and key chips. */
    public static int chipColor = 0xFF13263A;
    /** Light accent fill of a selected option or tab. */
    public static int alphaLow = 0x2938E4DB;
    /** Stronger accent fill of a focused selected chip. */
    public static int alphaMid = 0x4D38E4DB;
    /** Hairline border colour. */
    public static int borderColor = 0xFF31516A;
    /** Faint light fill of a "glass" card. */
    public static int glassCard = 0x1FF5FBFF;

    /** Typefaces by weight / 100, filled lazily (or by init). */
    private static final Typeface[] TYPEFACES = new Typeface[10];

    /**
     * No instances; every member is static.
     */
    private UiStyle() {
    }

    /** Prepares the typefaces of the weights the screens use. */
    public static void init(Context context) {
        // Requests weights 400, 500, 600 and 700, filling slots 4 to 7 so later labels find them
        // cached; the context is not used.
        for (int weight = 400; weight <= 700; weight += 100) {
            typefaceForWeight(weight);
        }
    }

    public static boolean isTvScreen(Context context) {
        // Masks uiMode to its type bits, so night mode and other flags do not affect the check.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static float dpToPx(Context context, float dp) {
        // Example: 12 dp at density 2.75 gives 33.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Rounds to the nearest pixel: 4 dp at density 1.5 is 6 px, and 5 dp at 1.5 is 7.5, which
        // rounds to 8.
        return Math.round(dpToPx(context, dp));
    }

    /** The colour with its alpha multiplied by alpha (0..1). */
    public static int blendAlpha(float alpha, int color) {
        // alpha is clamped to 0..1 and multiplies the colour's existing alpha instead of replacing
        // it. Example: 0.4 on a fully opaque colour gives round(0.4 × 255) = 102. The unsigned
        // shift keeps an alpha of 255 from turning negative.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * (color >>> 24));
        // The RGB bits are kept unchanged.
        return (a << 24) | (color & 0x00FFFFFF);
    }

    public static int withAlpha(float alpha, int color) {
        return blendAlpha(alpha, color);
    }

    public static Typeface typefaceForWeight(int weight) {
        // Weights round to the nearest hundred and clamp to 1..9: 650 gives index 7, 0 gives 1,
        // 1200 gives 9.
        int index = Math.max(1, Math.min(9, (weight + 50) / 100));
        Typeface typeface = TYPEFACES[index];
        if (typeface == null) {
            // API 28 and up can request the exact weight; older versions only offer normal or
            // bold, so 600 and above are drawn bold.
            if (Build.VERSION.SDK_INT >= 28) {
                typeface = Typeface.create(Typeface.SANS_SERIF, index * 100, false);
            } else {
                typeface = Typeface.create(Typeface.SANS_SERIF, index >= 6 ? Typeface.BOLD : Typeface.NORMAL);
            }
            // Each slot is created once and reused on every later call.
            TYPEFACES[index] = typeface;
        }
        return typeface;
    }

    public static GradientDrawable solidRoundedDrawable(Context context, int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is converted here, so callers always pass dp.
        drawable.setCornerRadius(dpToPx(context, radiusDp));
        return drawable;
    }

    public static GradientDrawable strokedRoundedDrawable(Context context, int fill, float radiusDp,
            float strokeDp, int strokeColor) {
        GradientDrawable drawable = solidRoundedDrawable(context, fill, radiusDp);
        // The stroke is at least 1 px: 0.3 dp at density 1 rounds to 0 and is raised to 1.
        drawable.setStroke(Math.max(1, dpToPxInt(context, strokeDp)), strokeColor);
        return drawable;
    }

    /** The look of a selected tab or chip: light accent fill with an accent hairline. */
    public static GradientDrawable roundedStrokeDrawable(Context context, float radiusDp) {
        // alphaLow is read when the drawable is made, so a later change to that static field
        // affects only drawables made afterwards.
        return strokedRoundedDrawable(context, alphaLow, radiusDp, 1f, ACCENT);
    }

    /** A transparent rounded shape with the 2 dp focus outline. */
    public static GradientDrawable outlineDrawable(Context context, float radiusDp) {
        // Fill 0 makes the shape transparent, so only the outline draws.
        return strokedRoundedDrawable(context, 0, radiusDp, 2f, FOCUS);
    }

    public static GradientDrawable circleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // An oval that looks round only when the view is square.
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable solidColor(int color) {
        return new ColorDrawable(color);
    }

    /** active while focused, pressed or selected; normal otherwise. */
    public static Drawable stateSelector(Drawable normal, Drawable active) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the empty state set must come
        // last as the fallback.
        states.addState(new int[]{android.R.attr.state_focused}, active);
        states.addState(new int[]{android.R.attr.state_pressed}, active);
        states.addState(new int[]{android.R.attr.state_selected}, active);
        states.addState(new int[0], normal);
        return states;
    }

    /** A foreground that shows the focus outline only while the view is focused. */
    public static Drawable focusableBackground(Context context, float radiusDp) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, outlineDrawable(context, radiusDp));
        // The unfocused state still gets a drawable, a fully transparent ColorDrawable.
        states.addState(new int[0], new ColorDrawable(0));
        return states;
    }

    /** Focusable and clickable, with the focus outline as foreground. */
    public static void makeFocusable(View view, float radiusDp) {
        view.setFocusable(true);
        view.setClickable(true);
        // Replaces any foreground the view already had.
        view.setForeground(focusableBackground(view.getContext(), radiusDp));
    }

    /** The card lifts (up and towards the viewer) while the focusable view has focus. */
    public static void attachFocusHighlight(View focusable, LinearLayout card) {
        Context context = focusable.getContext();
        // The card lifts by -4 dp (the negative value moves it up) and 8 dp. The view's existing
        // focus listener is handed to the new one, while a listener set after this call replaces
        // it.
        focusable.setOnFocusChangeListener(new FocusLiftListener(card, -dpToPx(context, 4f),
                dpToPx(context, 8f), focusable.getOnFocusChangeListener()));
    }

    public static LinearLayout verticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public static LinearLayout horizontalRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    public static void setPaddingDp(View view, float left, float top, float right, float bottom) {
        Context context = view.getContext();
        view.setPadding(dpToPxInt(context, left), dpToPxInt(context, top), dpToPxInt(context, right),
                dpToPxInt(context, bottom));
    }

    public static void setMarginsDp(Context context, ViewGroup.MarginLayoutParams params, float left, float top,
            float right, float bottom) {
        params.setMargins(dpToPxInt(context, left), dpToPxInt(context, top), dpToPxInt(context, right),
                dpToPxInt(context, bottom));
    }

    public static LinearLayout.LayoutParams wrapContentParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout.LayoutParams matchParentParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Width and height in dp; -1 and -2 stand for MATCH_PARENT and WRAP_CONTENT. */
    public static LinearLayout.LayoutParams sizedLayoutParams(Context context, float widthDp, float heightDp) {
        return new LinearLayout.LayoutParams(sizeOf(context, widthDp), sizeOf(context, heightDp));
    }

    private static int sizeOf(Context context, float dp) {
        // Only exactly -1 and -2 are special; any other value, including other negatives, is
        // converted as dp.
        if (dp == -1f) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (dp == -2f) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return dpToPxInt(context, dp);
    }

    /** A weighted filler for a LinearLayout row or column. */
    public static View spacer(Context context) {
        View view = new View(context);
        // Zero size with weight 1 takes whatever space is left along the parent's orientation.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
        return view;
    }

    public static View spacerView(Context context) {
        return spacer(context);
    }

    public static TextView createLabel(Context context, String text, float sizeSp, int weight, int color) {
        TextView label = new TextView(context);
        label.setText(text);
        // The size is in sp, so it follows the user's font scale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        label.setTypeface(typefaceForWeight(weight));
        label.setTextColor(color);
        return label;
    }

    public static TextView createSingleLineLabel(Context context, String text, float sizeSp, int weight, int color) {
        TextView label = createLabel(context, text, sizeSp, weight, color);
        // One line only, cut off at the end with an ellipsis when too long.
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        return label;
    }

    public static TextView singleLine(Context context, String text, float sizeSp, int weight, int color) {
        return createSingleLineLabel(context, text, sizeSp, weight, color);
    }

    /** Sets the distance between baselines to lineHeightDp. */
    public static void setLineSpacingDp(TextView view, float lineHeightDp) {
        // getFontMetricsInt(null) gives the font's line height in px, and the extra spacing is the
        // target minus that, never below 0. Example: 20 dp at density 2 is 40 px; with a 33 px
        // font height the extra spacing is 7 px.
        int fontHeight = view.getPaint().getFontMetricsInt(null);
        view.setLineSpacing(Math.max(0, dpToPxInt(view.getContext(), lineHeightDp) - fontHeight), 1f);
    }

    /** A rounded pill label on the chip fill. */
    public static TextView createPill(Context context, String text, int color, int weight) {
        TextView pill = createSingleLineLabel(context, text, 13f, weight, color);
        pill.setGravity(Gravity.CENTER);
        // The very large radius gives fully rounded ends at any height; the fill is 0xFFF5FBFF
        // with its alpha scaled by 0.08.
        pill.setBackground(strokedRoundedDrawable(context, blendAlpha(0.08f, 0xFFF5FBFF), 999f, 1f, borderColor));
        setPaddingDp(pill, 10f, 4f, 10f, 4f);
        return pill;
    }

    /** A small count or state chip. */
    public static TextView createChip(Context context, String text) {
        TextView chip = createSingleLineLabel(context, text, 12f, 600, 0xFF9BB3C8);
        chip.setGravity(Gravity.CENTER);
        // chipColor is read when the chip is made; later changes to it do not repaint chips that
        // already exist.
        chip.setBackground(solidRoundedDrawable(context, chipColor, 999f));
        setPaddingDp(chip, 8f, 2f, 8f, 2f);
        return chip;
    }

    /** An empty note or count badge, filled in later. */
    public static TextView createBadge(Context context) {
        TextView badge = createLabel(context, "", 13f, 500, 0xFF9BB3C8);
        badge.setGravity(Gravity.CENTER_VERTICAL);
        badge.setBackground(strokedRoundedDrawable(context, chipColor, 999f, 1f, borderColor));
        setPaddingDp(badge, 12f, 4f, 12f, 4f);
        return badge;
    }

    public static CheckIcon createIconView(Context context, String iconName, float sizeDp, int color) {
        CheckIcon icon = new CheckIcon(context);
        // The icon size is in dp, not sp, so unlike labels it ignores the user's font scale.
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        icon.setTextColor(color);
        icon.setGravity(Gravity.CENTER);
        icon.setIncludeFontPadding(false);
        // The icon is not reported to accessibility services on its own.
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        icon.setIcon(iconName);
        return icon;
    }

    /** Shows the named icon: the drawable on a CheckIcon, else the text glyph. */
    public static void setTextOrIcon(TextView view, String iconName) {
        // A CheckIcon draws the named icon; any other TextView gets a text glyph instead.
        if (view instanceof CheckIcon) {
            ((CheckIcon) view).setIcon(iconName);
        } else {
            view.setText(iconGlyph(iconName));
        }
    }

    /** A plain text stand-in for an icon name that has no drawable. */
    public static String iconGlyph(String name) {
        // null gives an empty string rather than the default glyph.
        if (name == null) {
            return "";
        }
        // Several names share one glyph, and any unknown name falls back to the default case.
        switch (name) {
            case "check":
            case "check_circle":
            case "check_circle_outline":
                return "\u2713";
            case "close":
            case "clear":
                return "\u2715";
            case "play_arrow":
                return "\u25B6";
            case "pause":
                return "\u2016";
            case "stop":
                return "\u25A0";
            case "star":
                return "\u2605";
            case "star_border":
            case "star_outline":
                return "\u2606";
            case "favorite":
                return "\u2665";
            case "favorite_border":
                return "\u2661";
            case "chevron_left":
            case "arrow_back":
                return "\u2039";
            case "chevron_right":
                return "\u203A";
            case "expand_more":
                return "\u02C5";
            case "expand_less":
                return "\u02C4";
            case "more_vert":
                return "\u22EE";
            case "menu":
                return "\u2261";
            case "add":
                return "+";
            case "sort_by_alpha":
                return "A\u2193";
            default:
                return "\u2022";
        }
    }

    public static String pluralize(int count, String singular, String plural) {
        // Only exactly 1 takes the singular: 0 gives "0 items", 1 gives "1 item" and -1 gives "-1
        // items".
        return count + " " + (count == 1 ? singular : plural);
    }
}
