/*
 * Declares a writer that takes frames at positions, reports its position and is then finished.
 */
package com.lorromex;

public interface FrameWriter {

	long getPosition();

	void writeFrame(FrameBuffer frame, long position,
			WebCamAreaListener2 listener);

	void finish();

}
