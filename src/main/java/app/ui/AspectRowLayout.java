/*
 * Serves two unrelated callbacks from the same four fields. As a track info factory, it finds the
 * smallest video format in a group that still covers the viewport, or an override size, and marks
 * that format and every smaller one as preferred. As a value callback, it maps a chosen label to a
 * compatibility profile id. It then stores that profile under a per-server mode key in
 * preferences, and clears the learned key when the profile is "auto".
 */
package app.ui;

import android.graphics.Point;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.google.common.collect.ImmutableList;

import app.content.NetworkClient;

import java.util.Arrays;

/**
 * Each interface method casts the same four fields to its own types. createTrackInfos() reads them as owner, id,
 * int widths and an optional Point, and set() as SettingsPage, NetworkClient, profile ids and
 * labels. A mismatched construction fails with ClassCastException.
 */
public final class AspectRowLayout implements ValueCallback, o0.TrackInfoFactory {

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
  public ImmutableList createTrackInfos(int groupIndex, TrackGroup group, int[] decodeAdjustmentWidths) {
    final DefaultTrackSelector.Parameters self = (DefaultTrackSelector.Parameters) owner;
    final String id = (String) payload;
    final int[] widths = (int[]) sizes;
    final Point override = (Point) minSize;
    final int groupSize = widths[groupIndex];
    // A non-null override replaces the viewport bounds, with x as the width and y as the height.
    final int availableMin = override != null ? override.x : self.viewportWidth;
    final int availableMax = override != null ? override.y : self.viewportHeight;
    final boolean allowPortrait = self.viewportOrientationMayChange;

    // This stays at MAX_VALUE when either bound is unbounded or no format covers the bounds, and
    // that makes every format preferred below.
    int minPixelArea = Integer.MAX_VALUE;
    if (availableMin != Integer.MAX_VALUE && availableMax != Integer.MAX_VALUE) {
      for (int i = 0; i < group.length; i++) {
        Format format = group.getFormat(i);
        int formatWidth = format.width;
        int formatHeight = format.height;
        if (formatWidth <= 0 || formatHeight <= 0) { continue; }

        boolean formatIsPortrait = formatWidth > formatHeight;
        boolean availableIsPortrait = availableMin > availableMax;
        int maxWidth;
        int maxHeight;
        // When the orientation may change and the format and bounds disagree in orientation, the
        // width and height bounds are swapped.
        if (!allowPortrait || formatIsPortrait == availableIsPortrait) {
          maxWidth = availableMin;
          maxHeight = availableMax;
        } else {
          maxWidth = availableMax;
          maxHeight = availableMin;
        }

        // Cross-multiplying compares aspect ratios without division. For example, with a 1920x1080
        // format and 1280x720 bounds, both products are 1382400, so the first branch gives a
        // covered size of (1280, ceil(1280*1080/1920)) = (1280, 720).
        int widthCrossMultHeight = formatWidth * maxHeight;
        int heightCrossMultWidth = formatHeight * maxWidth;
        Point maxCoveredSize;
        if (widthCrossMultHeight >= heightCrossMultWidth) {
          // Format is wider than max.
          maxCoveredSize = new Point(maxWidth, Util.ceilDivide(maxWidth * formatHeight, formatWidth));
        } else {
          // Format is taller than max.
          maxCoveredSize = new Point(Util.ceilDivide(maxHeight * formatWidth, formatHeight), maxHeight);
        }

        int pixelArea = formatWidth * formatHeight;
        // A 2% tolerance applies to each side: 0.98*1280 truncates to 1254, so a 1280x720 format
        // covers 1280x720 bounds but an 854x480 one does not.
        boolean widthCovered = formatWidth >= (int) (0.98f * maxCoveredSize.x);
        boolean heightCovered = formatHeight >= (int) (0.98f * maxCoveredSize.y);

        if (widthCovered && heightCovered && pixelArea < minPixelArea) {
          minPixelArea = pixelArea;
        }
      }
    }

    ImmutableList.Builder formatItems = ImmutableList.builder();
    for (int i = 0; i < group.length; i++) {
      Format format = group.getFormat(i);
      // Formats with an unknown dimension of -1 get an area of -1 and are preferred only when no
      // bound applies.
      int pixelArea =
          format.width == -1 || format.height == -1
              ? -1
              : format.width * format.height;
      boolean isPreferred =
          minPixelArea == Integer.MAX_VALUE || (pixelArea != -1 && pixelArea <= minPixelArea);
      // decodeAdjustmentWidths is indexed by track, so it needs at least group.length entries.
      o0.VideoTrackInfo item =
          new o0.VideoTrackInfo(groupIndex, group, i, self, decodeAdjustmentWidths[i], id,
              groupSize, isPreferred);
      formatItems.add(item);
    }
    return formatItems.build();
  }

  @Override
  public void set(final Object value) {
    SettingsPage section = (SettingsPage) owner;
    NetworkClient networkClient = (NetworkClient) payload;
    String[] profiles = (String[]) sizes;
    String[] labels = (String[]) minSize;
    String selectedLabel = (String) value;
    String host = (String) section.activity.connectionProfile.primary;
    // A label missing from labels yields indexOf -1, which throws ArrayIndexOutOfBoundsException.
    // Labels and profiles are matched by position.
    String profile = profiles[Arrays.asList(labels).indexOf(selectedLabel)];
    androidx.leanback.widget.TaggedValue compatProfiles = networkClient.networkListener;
    // HttpUrl.get throws IllegalArgumentException when the host string is not a valid http or
    // https URL.
    okhttp3.HttpUrl url = okhttp3.HttpUrl.get(host);
    androidx.leanback.widget.TaggedValue profileStore = (androidx.leanback.widget.TaggedValue) compatProfiles.value;
    // Validation runs before any preference write, so a rejected profile leaves the stored mode
    // unchanged.
    if (!"auto".equals(profile) && !androidx.leanback.widget.TaggedValue.isKnownIdentity(profile)) {
      throw new IllegalArgumentException("Unknown compatibility profile");
    }
    // Keys are scoped by server, so each server keeps its own mode and learned profile.
    String modeKey = "mode:" + androidx.leanback.widget.TaggedValue.serverKey(url);
    ((NetworkClient) profileStore.value).prefs.edit().putString(modeKey, profile).apply();
    if ("auto".equals(profile)) {
      // Switching back to automatic forgets the previously learned profile
      String learnedKey = "learned:" + androidx.leanback.widget.TaggedValue.serverKey(url);
      ((NetworkClient) profileStore.value).prefs.edit().putString(learnedKey, "").apply();
    }
  }
}
