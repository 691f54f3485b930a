/*
 * Interface taking ImageFrame objects, with an int result per write, and a close.
 */
package com.lorromex;

public interface FrameConsumer
{
	public int write(ImageFrame f);
	public void close();
}
