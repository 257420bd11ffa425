/*
 * Media clock that, once started, advances from a base position by elapsed real time scaled by the
 * playback speed. resetPosition and setPlaybackParameters rebase it, and start may be called
 * repeatedly. Time comes from SystemClock.elapsedRealtime; the Clock field only has to be
 * non-null.
 */
package app.accessibility;

import android.os.SystemClock;

import media.PlaybackSpeed;
import util.Clock;
import util.Constants;

public final class StandaloneMediaClock implements MediaClock {
  public final Clock clock;
  public boolean started;
  public long lastRealtimeMs;
  public long positionUs;
  public PlaybackSpeed playbackParameters;

  public StandaloneMediaClock(Clock clock) {
    this.clock = clock;
    this.playbackParameters = PlaybackSpeed.DEFAULT;
  }

  public final void resetPosition(long positionUs) {
    this.positionUs = positionUs;
    if (this.started) {
      this.clock.getClass();
      this.lastRealtimeMs = SystemClock.elapsedRealtime();
    }
  }

  public final void start() {
    if (this.started) {
      return;
    }
    this.clock.getClass();
    this.lastRealtimeMs = SystemClock.elapsedRealtime();
    this.started = true;
  }

  @Override
  public final PlaybackSpeed getPlaybackParameters() {
    return this.playbackParameters;
  }

  @Override
  public final boolean isStarted() {
    return this.started;
  }

  @Override
  public final void setPlaybackParameters(PlaybackSpeed parameters) {
    if (this.started) {
      // Folds time elapsed at the old speed into positionUs first, so only time after the change
      // is scaled by the new speed.
      resetPosition(getPositionUs());
    }
    this.playbackParameters = parameters;
  }

  @Override
  public final long getPositionUs() {
    long position = this.positionUs;
    if (this.started) {
      this.clock.getClass();
      long elapsedMs = SystemClock.elapsedRealtime() - this.lastRealtimeMs;
      PlaybackSpeed parameters = this.playbackParameters;
      // At speed 1.0 the elapsed milliseconds go through Constants.msToUs; otherwise they are
      // multiplied by speedFactor, then added to the base.
      return (parameters.speed == 1.0f ? Constants.msToUs(elapsedMs) : elapsedMs * parameters.speedFactor) + position;
    }
    return position;
  }
}
