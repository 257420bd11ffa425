/*
 * Bundles the settings of an HTTP DataSource: the OkHttp call factory that creates requests, the
 * user agent and the default header map. All three are fixed at construction and exposed as final
 * fields.
 */
package app.source;

import app.datasource.DataSource;
import app.util.HeaderMap;

import okhttp3.Call;

/**
 * An HTTP data source over an OkHttp call factory (Media3 OkHttpDataSource): the factory, the user
 * agent (null for OkHttp's own) and the default request headers.
 */
public final class ClientDataSource implements DataSource {
    public final Call.Factory callFactory;
    public final String userAgent;
    public final HeaderMap defaultRequestProperties;

    public ClientDataSource(Call.Factory callFactory, String userAgent, HeaderMap defaultRequestProperties) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.defaultRequestProperties = defaultRequestProperties;
    }
}
