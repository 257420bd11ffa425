package app.playback.events;

import androidx.leanback.widget.i_2;

import app.content.NetworkClient;

import app.fallback.FallbackChoice;

import app.loading.LoadFailure;

import app.upstream.FallbackRequest;

import java.io.IOException;

/**
 * Load error policy that gives up early on final failures or while the device is offline.
 */
public final class PlayerLoadErrorPolicy extends i_2 {

    @Override
    public long c(LoadFailure loadErrorInfo) {
        // After the first attempt, a final failure or offline state returns -9223372036854775807L
        // instead of the inherited value. The payload is cast to IOException, so it must be one.
        if (loadErrorInfo.count > 1 || PlayerErrors.isNonRetryable((IOException) loadErrorInfo.payload) || NetworkClient.isOffline()) return -9223372036854775807L;
        return super.c(loadErrorInfo);
    }

    @Override
    public FallbackChoice a(FallbackRequest fallbackOptions, LoadFailure loadErrorInfo) {
        boolean deterministic = PlayerErrors.isNonRetryable((IOException) loadErrorInfo.payload);
        // Returning null offers no fallback choice for final failures or while offline.
        if (deterministic || NetworkClient.isOffline()) return null;
        return super.a(fallbackOptions, loadErrorInfo);
    }

    public PlayerLoadErrorPolicy(int minimumLoadableRetryCount) {
        super(minimumLoadableRetryCount);
    }
}
