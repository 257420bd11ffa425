/*
 * Position and playback-speed source a renderer can expose through getMediaClock.
 */
package app.accessibility;

import media.PlaybackSpeed;

public interface MediaClock {
  boolean isStarted();

  long getPositionUs();

  PlaybackSpeed getPlaybackParameters();

  void setPlaybackParameters(PlaybackSpeed parameters);
}
