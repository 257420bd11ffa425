/*
 * Static wrappers, each making a single call, that keep version-specific Android APIs in one
 * class.
 */
package app.accessibility;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.Insets;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.view.SurfaceControl;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;

import com.galtalix.player.data.downloads.DownloadService;

public abstract class PlatformApi {
  /**
   * 3500 ms is the default that the platform scales by the user's accessibility timeout setting
   * for content with text and controls.
   */
  public static int getAccessibilityTimeoutMs(AccessibilityManager accessibilityManager) {
    return accessibilityManager.getRecommendedTimeoutMillis(3500, AccessibilityManager.FLAG_CONTENT_TEXT | AccessibilityManager.FLAG_CONTENT_CONTROLS);
  }

  public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint720p60() {
    // Performance point for 1280x720 video at 60 frames per second.
    return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
  }

  public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int frameRate) {
    return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
  }

  public static void doNothing() {
  }

  public static void setOffloadedPlayback(AudioTrack.Builder builder, boolean offloaded) {
    // Asks the AudioTrack being built to use offloaded playback when offloaded is true.
    builder.setOffloadedPlayback(offloaded);
  }

  public static void startDownloadForeground(DownloadService downloadService, Notification notification) {
    // Starts the service in the foreground with its notification, as a data sync service.
    downloadService.startForeground(DownloadService.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
  }

  public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setStableInsets(insets);
  }

  public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setSystemWindowInsets(insets);
  }

  /**
   * Each call creates a new transaction; its changes take effect only once it is applied.
   */
  public static SurfaceControl.Transaction createSurfaceTransaction() {
    return new SurfaceControl.Transaction();
  }

  /**
   * Returns an empty builder; stable and system window insets are set through the two setters
   * above.
   */
  public static WindowInsets.Builder createWindowInsetsBuilder() {
    return new WindowInsets.Builder();
  }
}
