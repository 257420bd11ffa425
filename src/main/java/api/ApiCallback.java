/*
 * Reports the outcome of one request through one of two methods.
 */
package api;

/**
 * Result of a request run on the Xtream client's executor; both calls arrive on the main thread.
 */
public interface ApiCallback {
    /**
     * Gets the request's return value as a plain Object, which the receiver casts.
     */
    void onSuccess(Object result);

    /** Any failure of the request (connection, reply status or parse), possibly wrapped in another exception. */
    void onError(Exception error);
}
