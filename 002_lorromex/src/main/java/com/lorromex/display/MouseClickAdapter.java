/*
 * Overrides only the press handler of a no-op mouse listener. Each press queues an
 * OutsideClickCheck with the press location, so the check runs later on the AWT event thread
 * rather than inside the callback.
 */
package com.lorromex.display;

import com.lorromex.MouseListener.Button;
import com.lorromex.NoOpMouseListener;

import java.awt.EventQueue;
import java.awt.Point;

class MouseClickAdapter extends NoOpMouseListener {
  final ControlPanel panel;

  MouseClickAdapter(ControlPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public void onMousePressed(Point loc, Button button) {
    EventQueue.invokeLater(new OutsideClickCheck(this, loc));
  }
}
