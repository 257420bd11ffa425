package app.net;

import common.CommonUtils;

import functions.Thunk;

import http.HttpClient;
import http.PeerHandshake;
import http.ServerAddress;

import runtime.KotlinIntrinsics;
import runtime.LambdaBase;

import java.util.List;

public final class ChainCallable extends LambdaBase implements Thunk {
   public final HttpClient client;
   public final PeerHandshake chain;
   public final ServerAddress originalRequest;

   public ChainCallable(HttpClient client, PeerHandshake chain, ServerAddress originalRequest) {
      super(0);
      this.client = client;
      this.chain = chain;
      this.originalRequest = originalRequest;
   }

   @Override
   public final Object invoke() {
      // Evaluated lazily: peer certificates are read only when invoke runs. If the client has no
      // chain cleaner, checkNotNull fails here.
      CommonUtils cleaner = this.client.chainCleaner;
      KotlinIntrinsics.checkNotNull(cleaner);
      List certificates = this.chain.peerCertificates();
      // The chain is cleaned against the host of the original request's URL.
      return cleaner.cleanChain(this.originalRequest.url.host, certificates);
   }
}
