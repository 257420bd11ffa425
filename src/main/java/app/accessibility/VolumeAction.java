/*
 * ListenerSet event that calls onVolumeChanged with the stored volume on each Player.Listener it
 * is invoked with.
 */
package app.accessibility;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet.Event;

public final class VolumeAction implements Event {
  public final float volume;

  public VolumeAction(float volume) {
    this.volume = volume;
  }

  @Override
  public final void invoke(Object obj) {
    ((Player.Listener) obj).onVolumeChanged(this.volume);
  }
}
