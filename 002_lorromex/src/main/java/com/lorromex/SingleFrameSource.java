package com.lorromex;

/**
 * Returns a single frame at its own position, after which the stream ends.
 */
public class SingleFrameSource implements FrameSource
{
  private long timestamp;

  private TimedFrame frame;

  /**
   * Once consumed, the frame field is cleared too, so the source returns only one frame.
   */
  private boolean consumed;

  /**
   * Throws on a null frame because its position is read here.
   */
  public SingleFrameSource(TimedFrame frame)
  {
    this.frame = frame;
    
    this.timestamp = frame.getPosition();
  }
  
  public TimedFrame nextFrame()
  {
    if (frame == null)
      return null;
    
    TimedFrame frameToReturn = null;
    
    if (!consumed)
    {
      consumed = true;
      
      frameToReturn = frame.withPosition(timestamp);
    }

    frame = null;
    
    return frameToReturn;
  }

  public long nextTimeMS()
  {
    if (frame == null)
      return -1;

    if (!consumed)
      return timestamp;
    
    return -1;
  }

  public void close()
  {
    frame = null;
  }
}
