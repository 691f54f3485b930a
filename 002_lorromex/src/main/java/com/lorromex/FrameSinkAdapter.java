package com.lorromex;

/**
 * Forwards each frame to the container for display.
 */
class FrameSinkAdapter implements FrameListener
{
  final PlayImageContainer container;
  
  FrameSinkAdapter(PlayImageContainer container)
  {
    this.container = container;
  }

  public void onFrame(TimedFrame frame)
  {
    container.showFrame(frame);
  }
}
