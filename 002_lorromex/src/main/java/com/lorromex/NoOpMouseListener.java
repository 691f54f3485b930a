package com.lorromex;

import java.awt.Point;

/**
 * Listener that ignores every mouse event.
 */
public class NoOpMouseListener implements MouseEventListener
{
  public void onReset()
  {
    
  }
  
  public void onMousePressed(Point pt, MouseListener.Button button)
  {
    
  }
  
  public void onMouseReleased(Point pt, MouseListener.Button button)
  {
    
  }
  
  public void onMouseMoved(Point pt)
  {
    
  }
  
  public void onEvent(BitMask current)
  {
  }
}
