package app.playback.events;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import app.content.NetworkClient;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.FallbackSelection;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.LoadErrorInfo;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.FallbackOptions;

import java.io.IOException;

/**
 * Load error policy that gives up early on final failures or while the device is offline.
 */
public final class PlayerLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        // After the first attempt, a final failure or offline state returns C.TIME_UNSET
        // instead of the inherited value. The payload is cast to IOException, so it must be one.
        if (loadErrorInfo.errorCount > 1 || PlayerErrors.isNonRetryable(loadErrorInfo.exception) || NetworkClient.isOffline()) return C.TIME_UNSET;
        return super.getRetryDelayMsFor(loadErrorInfo);
    }

    @Override
    public FallbackSelection getFallbackSelectionFor(FallbackOptions fallbackOptions, LoadErrorInfo loadErrorInfo) {
        boolean deterministic = PlayerErrors.isNonRetryable(loadErrorInfo.exception);
        // Returning null offers no fallback choice for final failures or while offline.
        if (deterministic || NetworkClient.isOffline()) return null;
        return super.getFallbackSelectionFor(fallbackOptions, loadErrorInfo);
    }

    public PlayerLoadErrorPolicy(int minimumLoadableRetryCount) {
        super(minimumLoadableRetryCount);
    }
}
