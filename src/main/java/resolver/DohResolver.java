/*
 * Chooses the resolver on each lookup by reading owner.secureDns at call time, so changing the
 * setting affects the next lookup without rebuilding the client. With it on, DNS-over-HTTPS
 * failures reach the caller as UnknownHostException, with no fallback to the system resolver.
 */
package resolver;

import app.content.NetworkClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.dnsoverhttps.DnsOverHttps;

/**
 * The shared client's resolver. With Secure DNS on, host names are looked up over DNS-over-HTTPS
 * only (a failure is reported, not retried in the clear); with it off, the system resolver is
 * used. (OkHttp looks up no IP literal.)
 */
public final class DohResolver implements Dns {
    public final NetworkClient owner;
    public final DnsOverHttps doh;

    public DohResolver(NetworkClient owner, DnsOverHttps doh) {
        this.owner = owner;
        this.doh = doh;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        return owner.secureDns ? doh.lookup(host) : Dns.SYSTEM.lookup(host);
    }
}
