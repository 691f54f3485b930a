/*
 * Runnable that logs its settings, then starts the native webcam with the device index, frame rate
 * and size fixed when it was built.
 */
package com.lorromex;

import com.lorromex.common.Logger;

final class PopupResultHandler implements Runnable
{
	PopupResultHandler(int frameRate, int width, int height, int webCamIndex)
	{
		this.frameRate = frameRate;
		this.width = width;
		this.height = height;
		this.device = webCamIndex;
	}

	final int frameRate;
	final int width;
	final int height;
	final int device;

	@Override
	public void run() {
		Logger.info("Starting native web cam stuff. (framerate:"+frameRate+" size:" + width + "x" + height + ")");
		Native.startWebCam(device, frameRate, width, height);
	}
}
