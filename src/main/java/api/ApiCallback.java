package api;

/**
 * Result of a request run on the Xtream client's executor; both calls arrive on the main thread.
 */
public interface ApiCallback {
    void onSuccess(Object result);

    /** Any failure of the request: an IOException from the server or a parse error. */
    void onError(Exception error);
}
