package resolver;

import app.content.NetworkClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;
import okhttp3.dnsoverhttps.DnsOverHttps;

/**
 * The shared client's resolver. With Secure DNS on, host names are looked up over DNS-over-HTTPS
 * only (a failure is reported, not retried in the clear); with it off, the system resolver is
 * used. An IP literal is never looked up at all.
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
        if (isIpLiteral(host)) {
            return Arrays.asList(InetAddress.getAllByName(host));
        }
        return owner.secureDns ? doh.lookup(host) : Dns.SYSTEM.lookup(host);
    }

    /** An IPv6 literal has a ':', an IPv4 literal is four dot-separated numbers. */
    public static boolean isIpLiteral(String host) {
        return host.indexOf(':') >= 0 || host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
}
