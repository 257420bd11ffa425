package app.util;

import java.util.HashMap;

/**
 * Request header names and values (Media3 HttpDataSource.RequestProperties).
 */
public final class HeaderMap {
    public final int kind;
    public final HashMap values = new HashMap();

    public HeaderMap(int kind) {
        this.kind = kind;
    }
}
