package app.net;

import timeout.WatchdogTimeout;

public final class CancelTimeout extends WatchdogTimeout {
   public final HttpCall call;

   public CancelTimeout(HttpCall call) {
      this.call = call;
   }

   @Override
   public final void timedOut() {
      // Expiry cancels the call instead of leaving it blocked.
      this.call.cancel();
   }
}
