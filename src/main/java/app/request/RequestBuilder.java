/*
 * Holds loosely typed settings that serve two jobs. build() turns an OkHttpClient, a URL and an
 * optional address list into a DnsOverHttps resolver. refresh() and setActive() post work to
 * handler wrappers kept in those same fields. The caller must store values of the matching types
 * in target and extras before calling either path, or the casts fail. setActive reaches refresh
 * only when ready is already true and the flag really changes.
 */
package app.request;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.BootstrapDns;
import okhttp3.dnsoverhttps.DnsOverHttps;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.PlayerEventTask;

import common.HandlerWrapper;
import clock.RefreshCallback;
import clock.RefreshTask;

import kotlin.jvm.internal.Intrinsics;

public final class RequestBuilder {
    public Object client;
    public Object target; // HttpUrl in build(), HandlerWrapper in refresh()
    public Object extras; // List in build(), HandlerWrapper in refresh()
    public boolean ready;
    public boolean active;

    public DnsOverHttps build() {
        // A client of the wrong type fails this cast with ClassCastException before the null check
        // runs.
        OkHttpClient oldClient = (OkHttpClient) client;
        if (oldClient == null) {
            throw new NullPointerException("client not set");
        }

        // Starts from the existing client, so its settings carry over and only the resolver below
        // is replaced.
        OkHttpClient.Builder builder = oldClient.newBuilder();

        List extrasList = (List) extras;
        Dns source;
        // With a list, BootstrapDns answers lookups for the URL's own host from extrasList, so
        // reaching the DNS-over-HTTPS server needs no system lookup; without one the system
        // resolver is used.
        if (extrasList != null) {
            HttpUrl url = (HttpUrl) target;
            Intrinsics.checkNotNull(url);
            String host = url.host();
            source = new BootstrapDns(host, extrasList);
        } else {
            source = Dns.SYSTEM;
        }
        // A changed source invalidates the cached value
        builder.dns(source);

        OkHttpClient newClient = builder.build();
        HttpUrl url = (HttpUrl) target;
        if (url == null) {
            throw new IllegalStateException("url not set");
        }

        // The flags are copied as they are now, so changing ready or active later does not alter a
        // resolver already returned.
        boolean readyFlag = ready;
        boolean activeFlag = active;
        return new DnsOverHttps(newClient, url, readyFlag, false, activeFlag, true);
    }

    public void refresh(boolean immediate, boolean visible) {
        HandlerWrapper handler = (HandlerWrapper) target;
        // Only the case where both are true takes the single-post path; every other combination
        // takes the delayed path below.
        if (immediate && visible) {
            handler.post(new RefreshCallback(this, immediate, visible));
            return;
        }

        // Both tasks get the same AtomicBoolean, starting at true, so a change made by one is
        // visible to the other.
        AtomicBoolean atomic = new AtomicBoolean(true);
        HandlerWrapper timer = (HandlerWrapper) extras;
        PlayerEventTask task = new PlayerEventTask(11, this, atomic);
        // The delayed task runs about one second after the immediate post below.
        timer.handler.postDelayed(task, 1000L);
        handler.post(new RefreshTask(this, atomic, immediate, visible));
    }

    public void setActive(boolean active) {
        // For example, with ready true, going from false to true calls refresh(true, true) on the
        // immediate path, and going from true to false calls refresh(true, false) on the delayed
        // path.
        if (this.active != active) {
            this.active = active;
            if (ready) {
                refresh(true, active);
            }
        }
    }
}
