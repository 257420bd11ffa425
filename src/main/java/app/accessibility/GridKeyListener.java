/*
 * Serves two roles through one set of fields. As a ListenerSet event, it forwards a position
 * discontinuity to a Player.Listener. As a key interceptor, it handles D-pad presses on a
 * VerticalGridView. Each constructor fills the fields for one role, and each method casts them to
 * its own types. So invoke works only on an instance from the first constructor, and
 * onInterceptKeyEvent only on one from the second.
 */
package app.accessibility;

import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

import androidx.media3.common.Player;
import androidx.media3.common.Player.PositionInfo;
import androidx.recyclerview.widget.RecyclerView;
import app.util.AudioUtil;
import androidx.media3.common.util.ListenerSet.Event;

public final class GridKeyListener implements Event, androidx.leanback.widget.BaseGridView.OnKeyInterceptListener {
  public final int numColumns;
  public final Object gridView;
  public final Object leftEdgeAction;

  public GridKeyListener(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
    this.numColumns = reason;
    this.gridView = oldPosition;
    this.leftEdgeAction = newPosition;
  }

  @Override
  public void invoke(Object obj) {
    PositionInfo oldPosition = (PositionInfo) this.gridView;
    PositionInfo newPosition = (PositionInfo) this.leftEdgeAction;
    int reason = this.numColumns;
    Player.Listener listener = (Player.Listener) obj;
    listener.getClass();
    listener.onPositionDiscontinuity(oldPosition, newPosition, reason);
  }

  @Override
  public boolean onInterceptKeyEvent(KeyEvent keyEvent) {
    VerticalGridView verticalGridView = (VerticalGridView) this.gridView;
    Runnable runnable = (Runnable) this.leftEdgeAction;
    int columns = this.numColumns;
    // AudioUtil.handleGridKey gets the first chance to consume the key; after that only key-down
    // events are handled.
    if (AudioUtil.handleGridKey(verticalGridView, keyEvent, columns, false)) {
      return true;
    }
    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }
    int selectedPosition = verticalGridView.getSelectedPosition();
    // Left in the first column (position % columns == 0) runs the edge action instead of moving;
    // the column count must be non-zero.
    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && runnable != null && selectedPosition >= 0 && selectedPosition % columns == 0) {
      runnable.run();
      return true;
    }
    if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) {
      return false;
    }
    RecyclerView.Adapter adapter = verticalGridView.getAdapter();
    if (adapter == null) {
      return false;
    }
    // With 10 items in 4 columns the last row starts at 8. From 6 or 7 there is no item below, so
    // the selection jumps to 9; from 5 the grid moves to 9 itself.
    int itemCount = adapter.getItemCount();
    int lastPosition = itemCount - 1;
    // Moves down to the last item when the row below is incomplete.
    if (selectedPosition >= (lastPosition / columns) * columns || selectedPosition + columns < itemCount) {
      return false;
    }
    verticalGridView.setSelectedPosition(lastPosition);
    return true;
  }

  /**
   * Used only by onInterceptKeyEvent; the fields then hold the grid, column count and left-edge action.
   */
  public GridKeyListener(VerticalGridView verticalGridView, int columns, Runnable runnable) {
    this.gridView = verticalGridView;
    this.numColumns = columns;
    this.leftEdgeAction = runnable;
  }
}
