package com.lorromex;

class PlayImageRunnable implements Runnable
{
  final PlayImageContainer container;
  
  PlayImageRunnable(PlayImageContainer container)
  {
    this.container = container;
  }

  public void run()
  {
    // Forces a full redraw before refreshing and painting the container.
    container.m_needsFullDraw = true;
    
    container.refreshOffScreen();
    
    container.paint(container.getGraphics());
  }
}
