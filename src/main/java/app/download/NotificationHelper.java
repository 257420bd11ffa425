/*
 * Static Android helpers for two notification channels, one for updates and one for downloads,
 * both created at importance 2 (IMPORTANCE_LOW). Each builder is tied to its channel id, so that
 * channel must be registered before such a notification can show. prepare does nothing.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;

import com.galtalix.player.data.downloads.DownloadService;

public abstract class NotificationHelper {
    public static NotificationChannel createUpdatesChannel() {
        return new NotificationChannel("galtalix_updates", "App updates", 2);
    }

    public static Notification.Builder createUpdatesNotificationBuilder(Context context) {
        return new Notification.Builder(context, "galtalix_updates");
    }

    public static void prepare() {
    }

    public static Notification.Builder createDownloadsNotificationBuilder(DownloadService service) {
        return new Notification.Builder(service, "galtalix_downloads");
    }

    /**
     * The int goes to AudioFocusRequest.Builder as its focus-gain argument.
     */
    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int usage) {
        return new AudioFocusRequest.Builder(usage);
    }

    public static NotificationChannel createDownloadsChannel() {
        return new NotificationChannel("galtalix_downloads", "Downloads", 2);
    }

    /**
     * A service started this way must call startForeground soon after it starts, as Android
     * requires.
     */
    public static void startDownloadForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * Returns null while the updates channel has not been registered.
     */
    public static NotificationChannel getUpdatesChannel(NotificationManager manager) {
        return manager.getNotificationChannel("galtalix_updates");
    }

    public static void setDownloadChannelDescription(NotificationChannel channel) {
        String desc;
        desc = "Video download progress";
        channel.setDescription(desc);
    }
}
