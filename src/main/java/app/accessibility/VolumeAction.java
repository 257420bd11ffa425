package app.accessibility;

import media.PlayerListener;
import util.Event;

/**
 * Event that reports a new volume to each player listener.
 */
public final class VolumeAction implements Event {
  public final float volume;

  public VolumeAction(float volume) {
    this.volume = volume;
  }

  @Override
  public final void invoke(Object obj) {
    ((PlayerListener) obj).onVolumeChanged(this.volume);
  }
}
