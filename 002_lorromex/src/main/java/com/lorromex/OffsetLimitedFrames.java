package com.lorromex;

public class OffsetLimitedFrames implements FrameSource
{
  private long limit;

  private FrameSource source;

  private long lastPosition;

  public OffsetLimitedFrames(FrameSource source, long limit)
  {
    this.limit = limit;
    this.source = source;
  }

  public TimedFrame nextFrame()
  {
    TimedFrame frame = source.nextFrame();

    if (frame == null)
      return frame;

    // A frame exactly at the limit is still returned, while nextTimeMS already reports the end
    // there.
    if (frame.getPosition() > limit)
    {
      return null;
    }

    lastPosition = frame.getPosition();

    return frame;
  }

  public long nextTimeMS()
  {
    long timeMS = source.nextTimeMS();

    if (timeMS == -1)
      return timeMS;

    if (timeMS >= limit)
      return -1;

    return timeMS;
  }

  public void close()
  {
    source.close();
  }
}
