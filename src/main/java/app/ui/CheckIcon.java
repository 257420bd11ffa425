/*
 * Draws a named icon inside a TextView. setIcon looks the name up through iconResource, keeps a
 * mutated copy of the drawable, and sets a single space as the text so the view still measures a
 * line. onDraw then paints the drawable centred in a square that is no larger than the text size
 * or the smaller view side, tinted with the current text colour. Names with no drawable fall back
 * to the text glyph from UiStyle.iconGlyph, which the normal TextView drawing renders. Several
 * names share one drawable; for example "delete" and "delete_outline" both map to the same
 * resource.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.galtalix.player.R;

/**
 * TextView that draws a bundled icon drawable, tinted with the current text colour, and falls
 * back to a text glyph when the name has no drawable.
 */
public final class CheckIcon extends TextView {
    public Drawable icon;

    public CheckIcon(Context context) {
        super(context);
    }

    /** Maps a glyph name to its bundled drawable resource, or 0. */
    public static int iconResource(String name) {
        // A null name and any name not listed below return 0, which setIcon treats as having no
        // drawable.
        if (name == null) return 0;
        switch (name) {
            case "volume_up": return R.drawable.galtalix_ic_volume_up;
            case "video_library": return R.drawable.galtalix_ic_video_library;
            case "check_circle_outline": return R.drawable.galtalix_ic_check_circle_outline;
            case "arrow_back": return R.drawable.galtalix_ic_arrow_back;
            case "favorite_border": return R.drawable.galtalix_ic_favorite_border;
            case "wifi_off": return R.drawable.galtalix_ic_wifi_off;
            case "file_download": return R.drawable.galtalix_ic_file_download;
            case "access_time": return R.drawable.galtalix_ic_schedule;
            case "replay": return R.drawable.galtalix_ic_refresh;
            case "search": return R.drawable.galtalix_ic_search;
            case "filter_list": return R.drawable.galtalix_ic_filter_list;
            case "delete_outline": return R.drawable.galtalix_ic_delete_outline;
            case "star_outline": return R.drawable.galtalix_ic_star_outline;
            case "schedule": return R.drawable.galtalix_ic_schedule;
            case "expand_less": return R.drawable.galtalix_ic_expand_less;
            case "expand_more": return R.drawable.galtalix_ic_expand_more;
            case "cloud_off": return R.drawable.galtalix_ic_wifi_off;
            case "check_circle": return R.drawable.galtalix_ic_check_circle_outline;
            case "open_in_new": return R.drawable.galtalix_ic_open_in_new;
            case "tv": return R.drawable.galtalix_ic_live_tv;
            case "add": return R.drawable.galtalix_ic_add;
            case "info": return R.drawable.galtalix_ic_info;
            case "menu": return R.drawable.galtalix_ic_menu;
            case "sort": return R.drawable.galtalix_ic_sort;
            case "star": return R.drawable.galtalix_ic_star;
            case "stop": return R.drawable.galtalix_ic_stop;
            case "tune": return R.drawable.galtalix_ic_filter_list;
            case "check": return R.drawable.galtalix_ic_check;
            case "close": return R.drawable.galtalix_ic_close;
            case "cloud": return R.drawable.galtalix_ic_cloud;
            case "error": return R.drawable.galtalix_ic_error_outline;
            case "movie": return R.drawable.galtalix_ic_movie;
            case "pause": return R.drawable.galtalix_ic_pause;
            case "fullscreen": return R.drawable.galtalix_ic_fullscreen;
            case "live_tv": return R.drawable.galtalix_ic_live_tv;
            case "dashboard": return R.drawable.galtalix_ic_dashboard;
            case "error_outline": return R.drawable.galtalix_ic_error_outline;
            case "subtitles": return R.drawable.galtalix_ic_subtitles;
            case "chevron_left": return R.drawable.galtalix_ic_chevron_left;
            case "chevron_right": return R.drawable.galtalix_ic_chevron_right;
            case "history": return R.drawable.galtalix_ic_history;
            case "favorite": return R.drawable.galtalix_ic_favorite;
            case "refresh": return R.drawable.galtalix_ic_refresh;
            case "star_border": return R.drawable.galtalix_ic_star_outline;
            case "download": return R.drawable.galtalix_ic_file_download;
            case "settings": return R.drawable.galtalix_ic_settings;
            case "more_vert": return R.drawable.galtalix_ic_more_vert;
            case "play_arrow": return R.drawable.galtalix_ic_play_arrow;
            case "visibility": return R.drawable.galtalix_ic_visibility;
            case "delete": return R.drawable.galtalix_ic_delete_outline;
            case "folder": return R.drawable.galtalix_ic_folder;
            default: return 0;
        }
    }

    /** Sets the glyph by name. */
    public final void setIcon(String glyph) {
        int res = iconResource(glyph);
        // mutate() gives this view its own drawable state, so the tint set in onDraw does not leak
        // into other users of the same resource.
        icon = res == 0 ? null : getContext().getDrawable(res).mutate();
        // Without a drawable the glyph is shown as text; otherwise a blank keeps the view
        // measured and onDraw paints the drawable.
        setText(icon == null ? UiStyle.iconGlyph(glyph) : " ");
        // Requests a redraw so that onDraw paints the newly chosen drawable.
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Without a drawable the view draws as a plain TextView, showing the fallback glyph text.
        if (icon == null) { super.onDraw(canvas); return; }
        // Empty text draws nothing, even while a drawable is held.
        if (getText().length() == 0) return;
        // Example: a text size of 24.4px rounds to 24; in a 40x30 view the square is min(24, 30) =
        // 24, placed at left (40-24)/2 = 8 and top (30-24)/2 = 3.
        int size = Math.min(Math.round(getTextSize()), Math.min(getWidth(), getHeight()));
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        icon.setBounds(left, top, left + size, top + size);
        // Tinting on every draw makes the icon follow the current text colour, including colours
        // that change with view state.
        icon.setTint(getCurrentTextColor());
        icon.draw(canvas);
    }

}
