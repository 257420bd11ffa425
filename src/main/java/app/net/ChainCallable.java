/*
 * Function0 that cleans a TLS handshake's peer certificate chain for the address host with the
 * pinner's CertificateChainCleaner and returns the cleaned list.
 */
package app.net;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.Address;
import okhttp3.CertificatePinner;
import okhttp3.Handshake;
import okhttp3.internal.tls.CertificateChainCleaner;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class ChainCallable extends Lambda implements Function0 {
   public final CertificatePinner client;
   public final Handshake chain;
   public final Address originalRequest;

   public ChainCallable(CertificatePinner client, Handshake chain, Address originalRequest) {
      // Arity zero, matching Function0.
      super(0);
      this.client = client;
      this.chain = chain;
      this.originalRequest = originalRequest;
   }

   @Override
   public final Object invoke() {
      CertificateChainCleaner cleaner = this.client.getCertificateChainCleaner$okhttp();
      // Fails if the pinner has no chain cleaner, so invoke may only run when one is configured.
      Intrinsics.checkNotNull(cleaner);
      List certificates = this.chain.peerCertificates();
      try {
         // The host comes from the address, not from the handshake.
         return cleaner.clean(certificates, this.originalRequest.url().host());
      } catch (SSLPeerUnverifiedException e) {
         // invoke() declares no checked exception; the failure leaves unchecked.
         throw new RuntimeException(e);
      }
   }
}
