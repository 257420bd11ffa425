package app.net;

import common.CommonUtils;
import common.LogPlatform;

import http.Callback;
import http.HttpResponse;
import http.HttpUrl;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncCallTask implements Runnable {
   public final HttpCall call;
   public final Callback responseCallback;
   public volatile AtomicInteger callsPerHost;

   public AsyncCallTask(HttpCall call, Callback responseCallback) {
      this.call = call;
      this.responseCallback = responseCallback;
      this.callsPerHost = new AtomicInteger(0);
   }

   @Override
   public final void run() {
      // For the whole call the thread is named after the redacted request URL. The outer finally
      // restores the old name even if the dispatcher hook throws.
      String threadName = "OkHttp ".concat(((HttpUrl) this.call.originalRequest.url).redact());
      HttpCall call = this.call;
      Callback callback = this.responseCallback;
      Thread thread = Thread.currentThread();
      String oldName = thread.getName();
      thread.setName(threadName);

      try {
         // Entered before the response is fetched, so the deadline runs while the request is in
         // progress.
         call.timeout.enter();
         // Set once the response reached the callback, so a later failure is only logged.
         boolean signalledCallback = false;

         try {
            HttpResponse response = call.getResponse();
            signalledCallback = true;
            callback.onResponse(call, response);
         } catch (IOException e) {
            if (signalledCallback) {
               String message = "Callback failure for " + HttpCall.describe(call);
               LogPlatform.log(message, 4, e);
            } else {
               callback.onFailure(call, e);
            }
         } catch (Throwable t) {
            // A non-I/O throwable cancels the call. If no response was delivered, it is reported
            // once as a canceled IOException, then rethrown to the executing thread.
            call.cancel();
            if (!signalledCallback) {
               IOException canceled = new IOException("canceled due to " + t);
               CommonUtils.addSuppressed(canceled, t);
               callback.onFailure(call, canceled);
            }
            throw t;
         } finally {
            // Runs on every path, so the dispatcher learns that this task ended.
            call.client.dispatcher.finished(this);
         }
      } finally {
         thread.setName(oldName);
      }
   }
}
