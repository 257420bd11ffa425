/*
 * Loads poster images into views through a size-bounded memory cache and a deduplicating queue.
 * load serves a cached bitmap at once; otherwise it records the view under its url and queues at
 * most one fetch per url. A url that failed is skipped for a minute. All three shared maps are
 * only touched under lock, because fetch threads and the main thread both use them. cacheFileName
 * and decode are helpers for the fetch work.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import app.accessibility.DispatchRunnable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads poster images into views, with a memory cache and a disk cache under the posters directory.
 * A view shows the image of the url it was last given (its tag); the fetch itself is
 * DispatchRunnable 13, which reads the disk copy or downloads it, and delivers through
 * ImageDeliveryTask on the main thread.
 */
public final class ImageLoader {
    /** A url that failed is not fetched again for this long. */
    public static final long RETRY_AFTER_MS = 60000L;

    /** cacheDir/posters, set once per process by WorkspaceActivity; null keeps images in memory only. */
    public static File diskCacheDir;
    /** Runs the fetches and the disk cache trim (DispatchRunnable 14). */
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** Guards memoryCache, pendingViews and failedAt. */
    public static final Object lock = new Object();
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count. It is an eighth of
     * the maximum heap, capped at 48 MiB, so a 256 MiB heap gets 32 MiB.
     */
    public static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 48L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** url to the views (weakly held) waiting for it; an entry means a fetch is queued or running. */
    public static final HashMap<String, List<WeakReference<ImageView>>> pendingViews = new HashMap<>();
    /** url to the time its last fetch failed. */
    public static final HashMap<String, Long> failedAt = new HashMap<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * Shows url in view: at once from memory, else after a fetch. An empty url clears the view.
     * Must be called on the main thread.
     */
    public static void load(String url, ImageView view) {
        // Clearing the tag as well means no url is recorded any more as the one this view wants.
        if (url == null || url.isEmpty()) {
            view.setTag(null);
            view.setImageBitmap(null);
            return;
        }
        view.setTag(url);
        Bitmap cached;
        boolean fetch = false;
        synchronized (lock) {
            cached = memoryCache.get(url);
            if (cached == null) {
                Long failed = failedAt.get(url);
                // A url that failed at time t is skipped until t + 60000 ms. In that window the
                // view is not queued and just shows a blank image.
                if (failed == null || System.currentTimeMillis() - failed >= RETRY_AFTER_MS) {
                    List<WeakReference<ImageView>> views = pendingViews.get(url);
                    // Only the first caller for a url creates the list and starts a fetch; later
                    // callers for the same url join the list, so each url is fetched once however
                    // many views ask for it.
                    if (views == null) {
                        views = new ArrayList<>();
                        pendingViews.put(url, views);
                        fetch = true;
                    }
                    // Weak references let a view that leaves the screen be collected while its
                    // fetch is still running.
                    views.add(new WeakReference<>(view));
                }
            }
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Blanks the view so a reused view does not keep showing its previous poster while the new
        // one loads.
        view.setImageBitmap(null);
        if (fetch) {
            // The fetch is queued after the lock is released, so the lock is never held across an
            // executor call.
            executor.execute(new DispatchRunnable(13, url));
        }
    }

    /** The disk cache file name of url: its SHA-1 in hex. */
    public static String cacheFileName(String url) {
        try {
            // SHA-1 gives 20 bytes, so every url maps to a 40-character hex name that is safe as a
            // file name whatever the url contains.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // The mask stops negative bytes from being sign-extended, and Locale.ROOT keeps
                // the digits ASCII under any device locale.
                name.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a digest every Java platform must provide, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes image bytes, halving the size until the longer side is at most 1280 px. Returns null
     * when the bytes are not an image.
     */
    public static Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only pass reads just the width and height without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // Bytes that are not an image leave the width or height at -1, so null is returned.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubling keeps the sample a power of two. A 4000 x 3000 image gives 2000 at sample 2,
        // still over 1280, and 1000 at sample 4, so it decodes to about 1000 x 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1280) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
