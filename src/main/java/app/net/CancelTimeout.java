/*
 * AsyncTimeout whose timedOut() cancels the stored RealCall once the timeout elapses.
 */
package app.net;

import okio.AsyncTimeout;
import okhttp3.internal.connection.RealCall;

public final class CancelTimeout extends AsyncTimeout {
   public final RealCall call;

   public CancelTimeout(RealCall call) {
      this.call = call;
   }

   @Override
   public final void timedOut() {
      this.call.cancel();
   }
}
