/*
 * Mouse listener that ignores everything except presses, and hands each press point to a
 * BoundsCheckTask queued on the AWT event thread.
 */
package com.lorromex.display;

import com.lorromex.MouseListener$Button;
import com.lorromex.NoOpMouseListener;

import java.awt.EventQueue;
import java.awt.Point;

class DragController extends NoOpMouseListener {
  DragController(SelectionBase base) {
    this.base = base;
  }

  @Override
  public void onPress(Point point, MouseListener$Button button) {
    EventQueue.invokeLater(new BoundsCheckTask(this, point));
  }

  final SelectionBase base;
}
