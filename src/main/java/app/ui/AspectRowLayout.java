package app.ui;

import android.graphics.Point;

import app.content.NetworkClient;

import java.util.Arrays;

/**
 * Each interface method casts the same four fields to its own types. e() reads them as owner, id,
 * int widths and an optional Point, and set() as SettingsPage, NetworkClient, profile ids and
 * labels. A mismatched construction fails with ClassCastException.
 */
public final class AspectRowLayout implements PreferenceSetter, o0.l_2 {

  public final Object owner;
  public final Object payload;
  public final Object sizes;
  public final Object minSize;

  public AspectRowLayout(Object owner, Object payload, Object sizes, Object minSize) {
        this.owner = owner;
        this.payload = payload;
        this.sizes = sizes;
        this.minSize = minSize;
    }

  @Override
  public k2.w0_2 e(int groupIndex, t.u0_2 group, int[] decodeAdjustmentWidths) {
    final o0.j_2 self = (o0.j_2) owner;
    final String id = (String) payload;
    final int[] widths = (int[]) sizes;
    final Point override = (Point) minSize;
    final int groupSize = widths[groupIndex];
    // A non-null override replaces the owner's bounds, with x as the minimum and y as the maximum.
    final int availableMin = override != null ? override.x : self.e;
    final int availableMax = override != null ? override.y : self.f;
    final boolean allowPortrait = self.h;

    int minPixelArea = Integer.MAX_VALUE;
    // If either bound is Integer.MAX_VALUE nothing is scanned, minPixelArea stays MAX_VALUE, and
    // every format below is marked preferred.
    if (availableMin != Integer.MAX_VALUE && availableMax != Integer.MAX_VALUE) {
      for (int i = 0; i < group.a; i++) {
        t.p_2 format = group.d[i];
        int formatWidth = format.w_3;
        int formatHeight = format.x;
        // Formats without positive dimensions are left out of the minimum but still listed below.
        if (formatWidth <= 0 || formatHeight <= 0) { continue; }

        boolean formatIsPortrait = formatWidth > formatHeight;
        boolean availableIsPortrait = availableMin > availableMax;
        int maxWidth;
        int maxHeight;
        // Bounds are swapped only when allowPortrait is set and the orientations differ.
        if (!allowPortrait || formatIsPortrait == availableIsPortrait) {
          maxWidth = availableMin;
          maxHeight = availableMax;
        } else {
          maxWidth = availableMax;
          maxHeight = availableMin;
        }

        // Comparing ratios by cross-multiplication avoids division. For example, 1920x1080 against
        // 1280x720 gives 1382400 on both sides, so the width branch is taken.
        int widthCrossMultHeight = formatWidth * maxHeight;
        int heightCrossMultWidth = formatHeight * maxWidth;
        Point maxCoveredSize;
        if (widthCrossMultHeight >= heightCrossMultWidth) {
          // Format is wider than max.
          maxCoveredSize = new Point(maxWidth, w.g0_2.g(maxWidth * formatHeight, formatWidth));
        } else {
          // Format is taller than max.
          maxCoveredSize = new Point(w.g0_2.g(maxHeight * formatWidth, formatHeight), maxHeight);
        }

        int pixelArea = formatWidth * formatHeight;
        // A 2% tolerance applies: a covered width of 1280 needs at least (int) 1254.4 = 1254.
        boolean widthCovered = formatWidth >= (int) (0.98f * maxCoveredSize.x);
        boolean heightCovered = formatHeight >= (int) (0.98f * maxCoveredSize.y);

        // Keeps the smallest area among formats that reach the covered size on both sides.
        if (widthCovered && heightCovered && pixelArea < minPixelArea) {
          minPixelArea = pixelArea;
        }
      }
    }

    k2.d0_2 formatItems = k2.g0_2.n();
    for (int i = 0; i < group.a; i++) {
      t.p_2 format = group.d[i];
      int pixelArea =
          format.w_3 == -1 || format.x == -1
              ? -1
              : format.w_3 * format.x;
      // A format with an unknown (-1) dimension is preferred only when no covering format was
      // found.
      boolean isPreferred =
          minPixelArea == Integer.MAX_VALUE || (pixelArea != -1 && pixelArea <= minPixelArea);
      o0.n_2 item =
          new o0.n_2(groupIndex, group, i, self, decodeAdjustmentWidths[i], id,
              groupSize, isPreferred);
      formatItems.b(item);
    }
    return formatItems.f();
  }

  @Override
  public void set(final Object value) {
    SettingsPage section = (SettingsPage) owner;
    NetworkClient networkClient = (NetworkClient) payload;
    String[] profiles = (String[]) sizes;
    String[] labels = (String[]) minSize;
    String selectedLabel = (String) value;
    String host = (String) section.activity.activeConnection.serverUrl;
    // labels and profiles are parallel arrays. A value missing from labels gives index -1, and the
    // access throws.
    String profile = profiles[Arrays.asList(labels).indexOf(selectedLabel)];
    androidx.leanback.widget.l_2 compatProfiles = networkClient.compatProfiles;
    b4.x_2 urlBuilder = new b4.x_2();
    urlBuilder.g(null, host);
    b4.y_2 url = urlBuilder.a();
    androidx.leanback.widget.l_2 profileStore = (androidx.leanback.widget.l_2) compatProfiles.i;
    // Validation runs before any write, so a rejected profile stores nothing.
    if (!"auto".equals(profile) && !androidx.leanback.widget.l_2.A(profile)) {
      throw new IllegalArgumentException("Unknown compatibility profile");
    }
    // Keys are scoped per server through the active connection URL.
    String modeKey = "mode:" + androidx.leanback.widget.l_2.E(url);
    ((NetworkClient) profileStore.i).prefs.edit().putString(modeKey, profile).apply();
    if ("auto".equals(profile)) {
      // Switching back to automatic forgets the previously learned profile
      String learnedKey = "learned:" + androidx.leanback.widget.l_2.E(url);
      ((NetworkClient) profileStore.i).prefs.edit().putString(learnedKey, "").apply();
    }
  }
}
