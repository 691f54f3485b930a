package com.lorromex.display;

import com.lorromex.common.ProgressListener;
import java.awt.EventQueue;

/**
 * On every time change the repaint is queued on the AWT event thread instead of drawn here.
 */
class RepaintScheduler implements ProgressListener {
  final ToolbarButton view;
  final long delay;
  final ControlBar owner;

  RepaintScheduler(ControlBar owner, ToolbarButton view, long delay) {
    this.owner = owner;
    this.view = view;
    this.delay = delay;
  }

  public void onSaveOrDiscard(boolean save) {
  }

  public void onTimeChanged(long time) {
    EventQueue.invokeLater(new RepaintTask(this));
  }
}
