/*
 * Plain mutable holder with public fields: only forWebSocket is fixed at construction, while url,
 * method, headers, body and tags start null and are filled in by whatever copies a request into
 * it.
 */
package http;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * The state of a request under construction (the bundled copy of OkHttp's Request.Builder), as
 * SettingsBackup's request role copies itself into it.
 */
public final class RequestBuilder {
    public final boolean forWebSocket;
    public HttpUrl url;
    public String method;
    public Headers.Builder headers;
    public RequestBody body;
    public Map tags;

    public RequestBuilder(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }
}
