/*
 * Runs one OkHttp call on the current thread and reports the outcome to a Callback: onResponse
 * with the response, or onFailure when no response was obtained. Any other throwable cancels the
 * call and is rethrown after the callback has been told.
 */
package app.net;

import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;
import okhttp3.internal.platform.Platform;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncCallTask implements Runnable {
   public final RealCall call;
   public final Callback responseCallback;
   public volatile AtomicInteger callsPerHost;

   public AsyncCallTask(RealCall call, Callback responseCallback) {
      this.call = call;
      this.responseCallback = responseCallback;
      this.callsPerHost = new AtomicInteger(0);
   }

   @Override
   public final void run() {
      // For the whole call the thread is named after the redacted request URL. The outer finally
      // restores the old name on every path.
      String threadName = "OkHttp ".concat(this.call.getOriginalRequest().url().redact());
      RealCall call = this.call;
      Callback callback = this.responseCallback;
      Thread thread = Thread.currentThread();
      String oldName = thread.getName();
      thread.setName(threadName);

      try {
         // Starts the call's timeout before the request goes through the interceptor chain.
         call.timeout().enter();
         // Set once the response reached the callback, so a later failure is only logged.
         boolean signalledCallback = false;

         try {
            Response response = call.getResponseWithInterceptorChain$okhttp();
            signalledCallback = true;
            callback.onResponse(call, response);
         } catch (IOException e) {
            // An IOException thrown by onResponse itself is only logged, so the callback is never
            // told of a failure after it has received a response.
            if (signalledCallback) {
               String message = "Callback failure for " + (call.isCanceled() ? "canceled call to " : "call to ") + call.redactedUrl$okhttp();
               Platform.Companion.get().log(message, 4, e);
            } else {
               callback.onFailure(call, e);
            }
         } catch (Throwable t) {
            call.cancel();
            if (!signalledCallback) {
               // The original throwable is added as suppressed, so onFailure still receives an
               // IOException that carries it.
               IOException canceled = new IOException("canceled due to " + t);
               canceled.addSuppressed(t);
               callback.onFailure(call, canceled);
            }
            throw t;
         }
      } finally {
         thread.setName(oldName);
      }
   }
}
