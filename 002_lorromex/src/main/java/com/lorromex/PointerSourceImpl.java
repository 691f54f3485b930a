package com.lorromex;

import java.awt.Point;

/**
 * Reads the pointer position from MouseTracker; reset does nothing.
 */
class PointerSourceImpl implements DragAction
{
  public Point getPosition()
  {
    return MouseTracker.getPosition();
  }

  public void reset()
  {
  }
}
