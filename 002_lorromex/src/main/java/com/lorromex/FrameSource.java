/*
 * Pull source of timed frames; implementations here return -1 from nextTimeMS when exhausted.
 */
package com.lorromex;

public interface FrameSource {
  long nextTimeMS();

  TimedFrame nextFrame();

  void close();
}
