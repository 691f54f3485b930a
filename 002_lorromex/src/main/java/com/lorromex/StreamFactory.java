/*
 * Declares a factory that opens a frame source for a file name and an initial count of written
 * frames.
 */
package com.lorromex;

public interface StreamFactory
{
  public FrameSource createStream(String filename, long initialWriteFrames);
}
