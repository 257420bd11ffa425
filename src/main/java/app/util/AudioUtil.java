/*
 * Gathers stateless helpers used across the app. Connection keys hash a profile's address and user
 * name into a short key, which bindProfile stores in preferences, and profileKey and
 * connectionKey(Context) read it back. networkState gives a one-off reading of connectivity, and
 * observeNetwork starts a NetworkMonitor for continuous updates. The view factories build the
 * TV-styled buttons, grids, lists, rail headers and empty notes with UiStyle, and handleGridKey
 * adds paging keys to a VerticalGridView. The last helpers wrap Guava numeric utilities.
 */
package app.util;

/**
 * Static helpers shared by the app (connection keys, network state, focus styling ...).
 */
public final class AudioUtil {
    private AudioUtil() {
    }

    /** The system AudioManager, kept once an audio setup task has looked it up. */
    public static android.media.AudioManager audioManager;

    // ---- connection keys ----

    /**
     * A stable, file-name safe key for one connection (normalised server address and user name):
     * it names the per-connection stores (ztv_favorites_/ztv_history_/ztv_progress_<key>), the
     * library disk cache and the download source id.
     */
    public static String hostKey(app.core.ContentTab profile) {
        // A null profile counts as an empty address and an empty user, so it ends in the "default"
        // key below.
        String host = profile == null ? "" : android.support.v4.media.session.AppHelpers.normalizeAddress((String) profile.primary);
        String user = profile == null || profile.secondary == null ? "" : (String) profile.secondary;
        if (host.isEmpty() && user.isEmpty()) {
            // "default" is also the fallback in profileKey, so a profile with an empty address and
            // user is treated the same as being signed out.
            return "default";
        }
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((host + "\n" + user).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            // Only the first 8 digest bytes are used, each as two lowercase hex digits, which
            // gives a 16-character key that is safe as a file name.
            for (int i = 0; i < 8; i++) {
                key.append(String.format(java.util.Locale.ROOT, "%02x", digest[i] & 0xFF));
            }
            return key.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    /** The key of a connection's library cache (the same value as hostKey). */
    public static String connectionKey(app.core.ContentTab profile) {
        return hostKey(profile);
    }

    /** The key of the connection bound last (bindProfile), or "default" before any sign-in. */
    public static String profileKey(android.content.Context context) {
        // The key is read through the application context in mode 0 (MODE_PRIVATE), so any Context
        // gives the same stored value.
        return context.getApplicationContext().getSharedPreferences("ztv_profile", 0).getString("active_key", "default");
    }

    /**
     * The key of the signed-in connection, as backup export and import compare it, or
     * "signed-out" while no account is bound (before the first sign-in and after sign-out).
     */
    public static String connectionKey(android.content.Context context) {
        String key = profileKey(context);
        // This maps the internal "default" key to "signed-out", so backup checks never match a
        // signed-out state against an account key.
        return "default".equals(key) ? "signed-out" : key;
    }

    /**
     * Makes profile the active connection, so the stores opened later (profileKey) use its key;
     * null (sign-out) binds the "default" key.
     */
    public static void bindProfile(android.content.Context context, app.core.ContentTab profile) {
        // apply writes in the background, but later reads in the same process already see the new
        // key. A null profile stores "default".
        context.getApplicationContext().getSharedPreferences("ztv_profile", 0).edit().putString("active_key", hostKey(profile)).apply();
    }

    /** "user @ server" for the account panel. */
    public static String resolveLabel(app.core.ContentTab profile) {
        if (profile == null) {
            return "";
        }
        return profile.secondary + " @ " + android.support.v4.media.session.AppHelpers.displayAddress((String) profile.primary);
    }

    // ---- network state ----

    /** 0 unknown, 1 offline, 2 connected (not validated), 3 connected and validated. */
    public static int networkState(android.content.Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives 0, which callers read as unknown and not as
        // offline.
        if (manager == null) {
            return 0;
        }
        try {
            android.net.Network network = manager.getActiveNetwork();
            android.net.NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
            // An active network without the INTERNET capability falls through to the NetworkInfo
            // check below instead of counting as connected.
            if (capabilities != null && capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? 3 : 2;
            }
            // The older NetworkInfo check can only tell connected (2) from offline (1), because it
            // does not know about validation.
            android.net.NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected() ? 2 : 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Starts watching the default network. The listener hears every state change on the main
     * thread; close the returned monitor to stop.
     */
    public static app.content.NetworkMonitor observeNetwork(android.content.Context context, app.content.NetworkListener listener) {
        app.content.NetworkMonitor monitor = new app.content.NetworkMonitor(context, listener);
        // When there is no manager or registration throws, registered stays false, and the monitor
        // relies only on scheduleCheck.
        if (monitor.connectivityManager != null) {
            try {
                monitor.connectivityManager.registerDefaultNetworkCallback(monitor.callback);
                monitor.registered = true;
            } catch (RuntimeException ignored) {
            }
        }
        monitor.scheduleCheck();
        return monitor;
    }

    // ---- focus ----

    /**
     * The TV focus treatment of a dialog or page button: it is focusable, and on a TV it grows a
     * little while focused. A focus listener set before is still called.
     */
    public static void markFocusable(android.content.Context context, android.view.View view) {
        view.setFocusable(true);
        if (!app.ui.UiStyle.isTvScreen(context)) {
            return;
        }
        // The existing listener is captured before it is replaced, so earlier focus logic still
        // runs after the scaling.
        final android.view.View.OnFocusChangeListener previous = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener((focusedView, focused) -> {
            float scale = focused ? 1.05f : 1f;
            // A running scale animation is cancelled first, so fast focus changes never leave a
            // view stuck part way between sizes.
            focusedView.animate().cancel();
            // When animations are off, the scale jumps straight to 1.05 or 1 and the result is the
            // same final size.
            if (app.ui.MotionUtils.animationsEnabled(focusedView.getContext())) {
                focusedView.animate().scaleX(scale).scaleY(scale).setDuration(140L)
                        .setInterpolator(app.ui.MotionUtils.STANDARD).start();
            } else {
                focusedView.setScaleX(scale);
                focusedView.setScaleY(scale);
            }
            if (previous != null) {
                previous.onFocusChange(focusedView, focused);
            }
        });
    }

    /** A grey rounded placeholder bar of the given size, shown while content loads. */
    public static android.view.View skeletonBar(android.content.Context context, int widthDp, int heightDp) {
        android.view.View bar = new android.view.View(context);
        bar.setBackground(app.ui.UiStyle.solidRoundedDrawable(context, app.ui.UiStyle.blendAlpha(0.1f, -1646107), 4));
        // Only minimum sizes are set, so the layout params of the parent can still make the bar
        // larger.
        bar.setMinimumWidth(app.ui.UiStyle.dpToPxInt(context, widthDp));
        bar.setMinimumHeight(app.ui.UiStyle.dpToPxInt(context, heightDp));
        return bar;
    }

    /**
     * The primary pill button: an icon, a label and, when detail is not empty, a smaller second
     * line under the label.
     */
    public static android.widget.LinearLayout actionButton(android.content.Context context, String icon, String label,
            String detail, Runnable onClick) {
        android.widget.LinearLayout button = app.ui.UiStyle.horizontalRow(context);
        app.ui.UiStyle.makeFocusable(button, 999);
        button.setBackground(app.ui.UiStyle.stateSelector(app.ui.UiStyle.solidRoundedDrawable(context, app.ui.UiStyle.ACCENT, 999),
                app.ui.UiStyle.solidRoundedDrawable(context, app.ui.UiStyle.FOCUS, 999)));
        app.ui.UiStyle.setPaddingDp(button, 18, 6, 24, 6);
        android.widget.LinearLayout.LayoutParams iconParams = app.ui.UiStyle.sizedLayoutParams(context, 24, 24);
        app.ui.UiStyle.setMarginsDp(context, iconParams, 0, 0, 10, 0);
        button.addView(app.ui.UiStyle.createIconView(context, icon, 22, -16313819), iconParams);
        android.widget.LinearLayout text = app.ui.UiStyle.verticalLayout(context);
        text.addView(app.ui.UiStyle.createLabel(context, label, 16, 600, -16313819));
        // When detail is null or empty, no second child is added, and the label is the only line
        // of text.
        if (detail != null && !detail.isEmpty()) {
            text.addView(app.ui.UiStyle.createSingleLineLabel(context, detail, 12, 400, app.ui.UiStyle.blendAlpha(0.75f, -16313819)));
        }
        button.addView(text);
        // A null onClick adds no listener, so the caller can attach its own.
        if (onClick != null) button.setOnClickListener(v -> onClick.run());
        return button;
    }

    /**
     * A round icon-only button. Its first child is the icon, so callers can restyle it; onClick may
     * be null when the caller sets its own listener.
     */
    public static android.widget.FrameLayout iconButton(android.content.Context context, String icon, String description,
            Runnable onClick) {
        android.widget.FrameLayout button = new android.widget.FrameLayout(context);
        button.setContentDescription(description);
        app.ui.UiStyle.makeFocusable(button, 999);
        button.setBackground(app.ui.UiStyle.stateSelector(
                app.ui.UiStyle.strokedRoundedDrawable(context, app.ui.UiStyle.glassCard, 999, 1, app.ui.UiStyle.borderColor),
                app.ui.UiStyle.solidRoundedDrawable(context, app.ui.UiStyle.blendAlpha(0.2f, -1646107), 999)));
        // The icon fills the whole frame as child 0, and the background selector draws the round
        // shape behind it.
        button.addView(app.ui.UiStyle.createIconView(context, icon, 20, -656385),
                new android.widget.FrameLayout.LayoutParams(-1, -1));
        if (onClick != null) button.setOnClickListener(v -> onClick.run());
        return button;
    }

    /** An image view for a poster in frame; the frame shows only while the image has a bitmap. */
    public static android.widget.ImageView createPoster(android.content.Context context, android.widget.FrameLayout frame) {
        return new app.ui.VisibilityImageView(context, frame);
    }

    // ---- browse views (browse) ----

    /** A vertical grid of columns columns with the given gaps; children may draw outside it. */
    public static androidx.leanback.widget.VerticalGridView createGrid(android.content.Context context, int columns,
            float vSpacingDp, float hSpacingDp) {
        androidx.leanback.widget.VerticalGridView grid = new androidx.leanback.widget.VerticalGridView(context);
        grid.setNumColumns(columns);
        grid.setVerticalSpacing(app.ui.UiStyle.dpToPxInt(context, vSpacingDp));
        grid.setHorizontalSpacing(app.ui.UiStyle.dpToPxInt(context, hSpacingDp));
        // Clipping is turned off, so focused children that grow past their cell are not cut off at
        // the grid or padding edges.
        grid.setClipToPadding(false);
        grid.setClipChildren(false);
        return grid;
    }

    /** A one-row horizontal grid for a rail of cards, 16 dp between cards. */
    public static androidx.leanback.widget.HorizontalGridView createHorizontalGrid(android.content.Context context) {
        androidx.leanback.widget.HorizontalGridView grid = new androidx.leanback.widget.HorizontalGridView(context);
        grid.setHorizontalSpacing(app.ui.UiStyle.dpToPxInt(context, 16));
        grid.setClipToPadding(false);
        grid.setClipChildren(false);
        return grid;
    }

    /**
     * The paging keys of a grid: Page up / Page down move one screen of rows, Home / End go to the
     * first / last item. With wrap, Up in the first row goes to the last item and Down in the last
     * row to the first. Returns true when the key was used.
     */
    public static boolean handleGridKey(androidx.leanback.widget.VerticalGridView grid, android.view.KeyEvent event,
            int columns, boolean wrap) {
        // Only key-down events are handled, so the matching key-up is left to the default
        // handling.
        if (event.getAction() != android.view.KeyEvent.ACTION_DOWN || grid.getAdapter() == null) {
            return false;
        }
        int count = grid.getAdapter().getItemCount();
        int position = grid.getSelectedPosition();
        // An empty grid or one with no selected position ignores every key.
        if (count == 0 || position < 0) {
            return false;
        }
        // The page is the visible child count rounded down to whole rows, with at least one row.
        // For example, 14 children in 4 columns give 3 rows, a page of 12.
        int page = Math.max(1, grid.getChildCount() / Math.max(1, columns)) * Math.max(1, columns);
        int target;
        switch (event.getKeyCode()) {
            case android.view.KeyEvent.KEYCODE_PAGE_DOWN:
                target = Math.min(count - 1, position + page);
                break;
            case android.view.KeyEvent.KEYCODE_PAGE_UP:
                target = Math.max(0, position - page);
                break;
            case android.view.KeyEvent.KEYCODE_MOVE_HOME:
                target = 0;
                break;
            case android.view.KeyEvent.KEYCODE_MOVE_END:
                target = count - 1;
                break;
            case android.view.KeyEvent.KEYCODE_DPAD_UP:
                // The first row is position < columns, so with wrap on, Up from position 2 in 4
                // columns jumps to the last item.
                if (!wrap || position >= columns) return false;
                target = count - 1;
                break;
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                // Rows are compared by position / columns. With 10 items in 4 columns the last row
                // is 2, so position 8 wraps to 0 while position 5 (row 1) does not.
                if (!wrap || position / columns != (count - 1) / columns) return false;
                target = 0;
                break;
            default:
                return false;
        }
        grid.setSelectedPosition(target);
        return true;
    }

    /**
     * A centred empty or error note: child 0 the icon (hidden when icon is null), child 1 the
     * title, child 2 the message.
     */
    public static android.widget.LinearLayout emptyState(android.content.Context context, String icon, String title,
            String message) {
        android.widget.LinearLayout box = app.ui.UiStyle.verticalLayout(context);
        box.setGravity(android.view.Gravity.CENTER);
        app.ui.UiStyle.setPaddingDp(box, 24, 24, 24, 24);
        app.ui.CheckIcon iconView = app.ui.UiStyle.createIconView(context, icon, 44, app.ui.UiStyle.blendAlpha(0.6f, 0xFF9BB3C8));
        // The icon view is added even when it is hidden, so the title and message keep child
        // indexes 1 and 2.
        iconView.setVisibility(icon == null ? android.view.View.GONE : android.view.View.VISIBLE);
        box.addView(iconView, app.ui.UiStyle.sizedLayoutParams(context, 56, 56));
        android.widget.TextView titleView = app.ui.UiStyle.createLabel(context, title, 20, 600, 0xFFF5FBFF);
        titleView.setGravity(android.view.Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams titleParams = app.ui.UiStyle.wrapContentParams();
        app.ui.UiStyle.setMarginsDp(context, titleParams, 0, 12, 0, 0);
        box.addView(titleView, titleParams);
        android.widget.TextView messageView = app.ui.UiStyle.createLabel(context, message, 14, 400, 0xFF9BB3C8);
        messageView.setGravity(android.view.Gravity.CENTER);
        // The message wraps at 460 dp, so long error text stays readable on wide screens.
        messageView.setMaxWidth(app.ui.UiStyle.dpToPxInt(context, 460));
        android.widget.LinearLayout.LayoutParams messageParams = app.ui.UiStyle.wrapContentParams();
        app.ui.UiStyle.setMarginsDp(context, messageParams, 0, 6, 0, 0);
        box.addView(messageView, messageParams);
        return box;
    }

    /** A focusable outlined text button that runs action on click. */
    public static android.widget.TextView createButton(android.content.Context context, String label, Runnable action) {
        android.widget.TextView button = app.ui.UiStyle.createSingleLineLabel(context, label, 15, 500, app.ui.UiStyle.ACCENT);
        button.setGravity(android.view.Gravity.CENTER);
        app.ui.UiStyle.setPaddingDp(button, 16, 0, 16, 0);
        // The touch target is 48 dp on phones and 40 dp on TV screens, where focus and not touch
        // is used.
        button.setMinHeight(app.ui.UiStyle.dpToPxInt(context, app.ui.UiStyle.isTvScreen(context) ? 40 : 48));
        app.ui.UiStyle.makeFocusable(button, 999);
        button.setBackground(app.ui.UiStyle.stateSelector(
                app.ui.UiStyle.strokedRoundedDrawable(context, 0, 999, 1, app.ui.UiStyle.borderColor),
                app.ui.UiStyle.solidRoundedDrawable(context, app.ui.UiStyle.blendAlpha(0.12f, app.ui.UiStyle.ACCENT), 999)));
        // action is called without a null check, so callers must pass one.
        button.setOnClickListener(v -> action.run());
        return button;
    }

    /**
     * The header of a home rail: title, item count and, when actionLabel is given, a text button
     * at the end that runs action.
     */
    public static android.widget.LinearLayout createRailHeader(android.content.Context context, String title, int count,
            String actionLabel, Runnable action) {
        android.widget.LinearLayout header = app.ui.UiStyle.horizontalRow(context);
        header.addView(app.ui.UiStyle.createSingleLineLabel(context, title, 20, 600, 0xFFF5FBFF));
        android.widget.TextView countView = app.ui.UiStyle.createChip(context, String.valueOf(count));
        android.widget.LinearLayout.LayoutParams countParams = app.ui.UiStyle.wrapContentParams();
        app.ui.UiStyle.setMarginsDp(context, countParams, 10, 0, 0, 0);
        header.addView(countView, countParams);
        header.addView(app.ui.UiStyle.spacer(context));
        // The end button is added only when both the label and the action are given. With either
        // one missing, the header just ends in the spacer.
        if (actionLabel != null && action != null) {
            header.addView(createButton(context, actionLabel, action));
        }
        return header;
    }

    // ---- downloads lists ----

    /**
     * A RecyclerView list in the given LinearLayoutManager orientation, spacingDp between items and
     * paddingDp around them (the list scrolls under the padding).
     */
    public static androidx.recyclerview.widget.RecyclerView createList(android.content.Context context, int orientation,
            int spacingDp, int paddingDp) {
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(context);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context, orientation, false));
        final int spacing = app.ui.UiStyle.dpToPxInt(context, spacingDp);
        final boolean vertical = orientation == androidx.recyclerview.widget.RecyclerView.VERTICAL;
        list.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(android.graphics.Rect outRect, android.view.View view,
                    androidx.recyclerview.widget.RecyclerView parent, androidx.recyclerview.widget.RecyclerView.State state) {
                // Only items after the first get a leading offset, so spacing falls between items.
                // Three items with 8 dp spacing get gaps before items 1 and 2, and views with no
                // adapter position (-1) get none.
                if (parent.getChildAdapterPosition(view) > 0) {
                    if (vertical) outRect.top = spacing;
                    else outRect.left = spacing;
                }
            }
        });
        int padding = app.ui.UiStyle.dpToPxInt(context, paddingDp);
        list.setPadding(padding, padding, padding, padding);
        // Turning off clipToPadding lets items scroll through the padding area instead of being
        // cut off at its edge.
        list.setClipToPadding(false);
        return list;
    }

    /** True for a finite double: neither infinite nor NaN (Guava Doubles.isFinite). */
    public static boolean isFinite(double value) {
        return com.google.common.primitives.Doubles.isFinite(value);
    }

    /**
     * The significand of a finite double with its implicit leading bit (Guava DoubleUtils.getSignificand):
     * the 52 fraction bits plus bit 52 for normal values, the fraction shifted left once for subnormals.
     */
    public static long getSignificand(double value) {
        if (!isFinite(value)) {
            throw new IllegalArgumentException("not a normal value");
        }
        // Math.getExponent returns MIN_EXPONENT - 1 for zero and for subnormals, which selects the
        // shifted branch below.
        int exponent = Math.getExponent(value);
        long bits = Double.doubleToRawLongBits(value) & 0xFFFFFFFFFFFFFL;
        // For 1.0 the fraction bits are 0 and the exponent is 0, so the result is 0x10000000000000
        // (2^52). For 0.0 the result is 0.
        return exponent == Double.MIN_EXPONENT - 1 ? bits << 1 : bits | 0x10000000000000L;
    }

    /** The int nearest to value (Guava Ints.saturatedCast). */
    public static int clampToInt(long value) {
        // Values past the int range stick to its ends, so 3000000000L gives Integer.MAX_VALUE
        // while -5L stays -5.
        return com.google.common.primitives.Ints.saturatedCast(value);
    }
}
