package com.lorromex.display;

import com.lorromex.common.StatusListener;
import java.awt.EventQueue;

/**
 * On every time change the repaint is queued on the AWT event thread instead of drawn here.
 */
class ItemTimerListener implements StatusListener {
  final DisplayItem view;
  final long delay;
  final RecordingControls owner;

  ItemTimerListener(RecordingControls owner, DisplayItem view, long delay) {
    this.owner = owner;
    this.view = view;
    this.delay = delay;
  }

  public void onDone(boolean save) {
  }

  public void onProgress(long time) {
    EventQueue.invokeLater(new RefreshRunnable(this));
  }
}
