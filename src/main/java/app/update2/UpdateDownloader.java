/*
 * Makes the updater's HTTP requests. fetch follows redirects itself, checks every URL, keeps one
 * overall deadline, and returns only a usable 200 response. downloadToFile streams that response
 * through copyResponse, which enforces size limits and posts throttled progress via the
 * UpdateManager in the callback. It deletes the partial file on any failure. The latest call is
 * kept in activeCall so UpdateManager.cancelDownload can abort it from another thread.
 */
package app.update2;

import android.os.SystemClock;

import app.overlay.OverlayCallback;
import app.update.UpdateVerifier;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Performs update HTTP requests and downloads update packages.
 */
public final class UpdateDownloader {

	/**
	 * The one manifest address. The system property galtalix.update.manifest, read at each use, points runs at
	 * another release host.
	 */
	public static String manifestUrl() {
		return System.getProperty("galtalix.update.manifest", "https://downloads.exampleapp.example/exampleapp-update.json");
	}

	public final OkHttpClient client;

	/**
	 * This is written before each execute in fetch and read by cancelDownload on another thread,
	 * hence volatile.
	 */
	public volatile Call activeCall;

	/**
	 * Redirects and retries are off so that only fetch decides which URLs are contacted. fetch
	 * replaces the three second default per call with the time left on its own deadline.
	 */
	public UpdateDownloader() {
		OkHttpClient.Builder options = new OkHttpClient.Builder();
		options.followRedirects(false);
		options.followSslRedirects(false);
		options.retryOnConnectionFailure(false);
		options.callTimeout(3L, TimeUnit.SECONDS);
		options.connectTimeout(10L, TimeUnit.SECONDS);
		client = options.build();
	}

	public final void downloadToFile(UpdateManifest update, File outputFile, OverlayCallback progressCallback, AtomicBoolean cancelled) throws IOException, URISyntaxException {
		UpdateVerifier.checkDownloadPath(update.url);
		try (Response resp = fetch(update.url, 300, cancelled);
			FileOutputStream out = new FileOutputStream(outputFile, false)) {
			copyResponse(resp, out, update.size, update.size, progressCallback, cancelled);
			out.getFD().sync();
		} catch (Exception e) {
			outputFile.delete();
			throw e;
		}
	}

	public final Response fetch(String initialUrl, int overallTimeoutSec, AtomicBoolean cancelled)
	throws IOException, URISyntaxException {
		final String UPDATE_MANIFEST_URL = manifestUrl();
		long deadlineNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(overallTimeoutSec);
		String currentUrl = initialUrl;


		// Six passes allow the first request plus five redirects. A redirect on the pass where i
		// == 5 throws.
		for (int i = 0; i <= 5; i++) {
			UpdateVerifier.validateDownloadUri(currentUrl);
			if (!UPDATE_MANIFEST_URL.equals(currentUrl)) UpdateVerifier.checkDownloadPath(currentUrl);
			if (cancelled.get()) throw new IOException("Update canceled.");
			long left = deadlineNanos - System.nanoTime();
			if (left <= 0) throw new IOException("Update check timed out.");

			Request.Builder shared = new Request.Builder();
			shared.url(currentUrl);
			shared.header("User-Agent", "GALTALIX-Updater/1.0");
			shared.header("Accept-Encoding", "identity");
			shared.header("Accept", "application/json, application/vnd.android.package-archive, application/octet-stream");
			Request query = shared.build();

			Call call = client.newCall(query);
			// The call may take only what remains of the deadline. For example, with 300 s allowed
			// and 120 s spent, this call gets at most 180 s.
			call.timeout().timeout(left, TimeUnit.NANOSECONDS);
			activeCall = call;
			Response response = call.execute();
			int code = response.code();

			if (code == 200) {
				String contentMd5 = response.header("Content-Type"); if (contentMd5 == null) contentMd5 = "";
				String contentType = contentMd5.toLowerCase(Locale.ROOT);
				// A 200 is refused with no body, an HTML type, or any encoding other than
				// identity. A missing Content-Encoding counts as identity.
				if (response.body() == null || contentType.contains("text/html") || !"identity".equalsIgnoreCase(response.header("Content-Encoding", "identity"))) {
					response.close();
					throw new IOException("Update response was invalid.");
				}
				return response;
			} else if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
				String next = response.header("Location");
				response.close();
				if (next == null || i == 5) throw new IOException("Update redirect was invalid.");
				// A relative Location is resolved against the current URL. The result must pass
				// the same checks and equal initialUrl, so a redirect is followed only back to the
				// start.
				currentUrl = new URI(currentUrl).resolve(next).toString();
				UpdateVerifier.validateDownloadUri(currentUrl);
				if (!UPDATE_MANIFEST_URL.equals(currentUrl)) UpdateVerifier.checkDownloadPath(currentUrl);
				if (!initialUrl.equals(currentUrl)) throw new IOException("Update redirect was invalid.");
			} else {
				response.close();
				throw new IOException("Update service is unavailable.");
			}
		}
		throw new IOException("Update redirect was invalid.");
	}

	/**
	 * maxBytes caps the stream, and expectedBytes, when not negative, must match exactly. A
	 * contentLength of -1 (unknown) skips the header checks and leaves the count to decide.
	 * callback.target must be an UpdateManager.
	 */
	public static void copyResponse(Response resp, OutputStream out, long maxBytes, long expectedBytes, OverlayCallback callback, AtomicBoolean cancelled)
	throws IOException {
		ResponseBody body = resp.body();
		long length = body.contentLength();
		if (length > maxBytes || (expectedBytes >= 0 && length >= 0 && length != expectedBytes)) throw new IOException("Update size did not match.");
		long total = 0;
		try (InputStream in = body.byteStream()) {
			byte[] buf = new byte[32768];
			int read;
			while ((read = in.read(buf)) != -1) {
				if (cancelled.get()) throw new IOException("Update canceled.");
				// The check is written as a subtraction so it cannot overflow. With maxBytes 1000
				// and total 990, a 32-byte read fails before being written.
				if (read > maxBytes - total) throw new IOException("Update is larger than expected.");
				out.write(buf, 0, read);
				total += read;
				if (callback != null) {
					// Progress updates are throttled to one every 100 ms, plus the final one.
					UpdateManager m = (UpdateManager)callback.target;
					long now = SystemClock.elapsedRealtime();
					if (total == expectedBytes || now - m.lastProgressPost >= 100) {
						m.lastProgressPost = now;
						m.mainHandler.post(new ProgressRunnable(m,total,expectedBytes));
					}
				}
			}
		}
		if (expectedBytes >= 0 && total != expectedBytes) throw new IOException("Update download was incomplete.");
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		// Masking gives 0..255, so -1 becomes ff and 10 becomes 0a.
		for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
		return sb.toString();
	}
}
