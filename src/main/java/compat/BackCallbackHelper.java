/*
 * Static wrapper that registers a back callback on an OnBackInvokedDispatcher at default priority.
 */
package compat;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Registers a back callback through the API 33 dispatcher. Callers check the API level first.
 */
public final class BackCallbackHelper {
    private BackCallbackHelper() {
    }

    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // PRIORITY_DEFAULT puts the callback in the normal order, below any overlay-priority
        // callback.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
