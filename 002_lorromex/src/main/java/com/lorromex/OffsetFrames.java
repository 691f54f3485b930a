package com.lorromex;

public class OffsetFrames implements FrameSource
{
  private long offset;
  
  private FrameSource source;

  public OffsetFrames(FrameSource source, long offset)
  {
    this.offset = offset;
    this.source = source;
  }
  
  public TimedFrame nextFrame()
  {
    TimedFrame frame = source.nextFrame();
    
    if (frame == null)
      return frame;
    
    // Shifted positions are clamped at zero, but nextTimeMS is not clamped and can go negative.
    return frame.withPosition(Math.max(0, frame.getPosition() + offset));
  }

  public long nextTimeMS()
  {
    long nextTime = source.nextTimeMS();
    
    if (nextTime == -1)
      return nextTime;
    
    return nextTime + offset;
  }

  public void close()
  {
    source.close();
  }
}
