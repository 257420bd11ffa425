package app.update2;

import android.os.SystemClock;

import app.overlay.OverlayCallback;
import app.update.UpdateVerifier;

import b4.b0_2;
import b4.c0_2;
import b4.e0_2;
import b4.h0_2;
import b4.j0_2;

import app.net.i_2;

import app.backup.o_2;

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

	public final c0_2 client;

	public volatile i_2 activeCall;

	public UpdateDownloader() {
		b0_2 options = new b0_2();
		options.h = false;
		options.i = false;
		options.f = false;
		options.x = d4.b_2.b(3L);
		options.y = d4.b_2.b(10L);
		client = new c0_2(options);
	}

	/**
	 * Overwrites outputFile. The size from the manifest is both the byte limit and the exact
	 * expected length. sync() puts the bytes on disk before returning, and on any failure the
	 * partial file is deleted and the error rethrown.
	 */
	public final void downloadToFile(UpdateManifest update, File outputFile, OverlayCallback progressCallback, AtomicBoolean cancelled) throws IOException, URISyntaxException {
		UpdateVerifier.checkDownloadPath(update.url);
		try (h0_2 resp = fetch(update.url, 300, cancelled);
			FileOutputStream out = new FileOutputStream(outputFile, false)) {
			copyResponse(resp, out, update.size, update.size, progressCallback, cancelled);
			out.getFD().sync();
		} catch (Exception e) {
			outputFile.delete();
			throw e;
		}
	}

	/**
	 * Makes at most six requests, all sharing one deadline. Each URL is validated before it is
	 * requested. A redirect is accepted only if it resolves back to initialUrl.
	 */
	public final h0_2 fetch(String initialUrl, int overallTimeoutSec, AtomicBoolean cancelled)
	throws IOException, URISyntaxException {
		final String UPDATE_MANIFEST_URL = "https://downloads.example/update.json";
		long deadlineNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(overallTimeoutSec);
		String currentUrl = initialUrl;


		for (int i = 0; i <= 5; i++) {
			UpdateVerifier.validateDownloadUri(currentUrl);
			if (!UPDATE_MANIFEST_URL.equals(currentUrl)) UpdateVerifier.checkDownloadPath(currentUrl);
			if (cancelled.get()) throw new IOException("Update canceled.");
			long left = deadlineNanos - System.nanoTime();
			if (left <= 0) throw new IOException("Update check timed out.");

			e0_2 shared = new e0_2();
			shared.g(currentUrl);
			shared.c("User-Agent", "GALTALIX-Updater/1.0");
			shared.c("Accept-Encoding", "identity");
			shared.c("Accept", "application/json, application/vnd.android.package-archive, application/octet-stream");
			o_2 query = shared.b();

			i_2 call = new i_2(client, query);
			// Each request gets only the time left, so the redirect chain as a whole cannot exceed
			// the deadline.
			call.k.g(left, TimeUnit.NANOSECONDS);
			// Published so cancelDownload can abort this call from another thread.
			activeCall = call;
			h0_2 response = call.f();
			int code = response.k;

			if (code == 200) {
				String contentMd5 = response.m.f("Content-Type"); if (contentMd5 == null) contentMd5 = "";
				String contentType = contentMd5.toLowerCase(Locale.ROOT);
				// Rejects a missing body, an HTML content type, or any encoding other than
				// identity; a missing Content-Encoding counts as identity. The response is closed
				// before throwing.
				if (response.n == null || contentType.contains("text/html") || !"identity".equalsIgnoreCase(response.m.f("Content-Encoding") == null ? "identity" : response.m.f("Content-Encoding"))) {
					response.close();
					throw new IOException("Update response was invalid.");
				}
				return response;
			} else if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
				String next = response.m.f("Location"); if (next == null) next = null;
				response.close();
				if (next == null || i == 5) throw new IOException("Update redirect was invalid.");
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

	public static void copyResponse(h0_2 resp, OutputStream out, long maxBytes, long expectedBytes, OverlayCallback callback, AtomicBoolean cancelled)
	throws IOException {
		j0_2 body = resp.n;
		// An unknown length (negative) passes this check; the running byte count then enforces
		// both limits.
		long length = body.r();
		if (length > maxBytes || (expectedBytes >= 0 && length >= 0 && length != expectedBytes)) throw new IOException("Update size did not match.");
		long total = 0;
		try (InputStream in = body.t().q()) {
			byte[] buf = new byte[32768];
			int read;
			while ((read = in.read(buf)) != -1) {
				if (cancelled.get()) throw new IOException("Update canceled.");
				// Comparing against maxBytes - total avoids overflowing total + read.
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
		// Masking with 0xff keeps negative bytes at two digits, for example -1 gives "ff".
		for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
		return sb.toString();
	}
}
