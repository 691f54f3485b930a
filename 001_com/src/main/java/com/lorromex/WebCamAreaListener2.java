package com.lorromex;

import java.awt.Rectangle;

public interface WebCamAreaListener2 {
	
	/**
	 * Receives the webcam area in unscaled image coordinates.
	 */
	public void onAreaChanged(Rectangle webcamArea);
}
