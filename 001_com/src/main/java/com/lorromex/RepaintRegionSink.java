/*
 * Collects a dirty rectangle, such as the webcam area, for repainting.
 */
package com.lorromex;

import java.awt.Rectangle;

public interface RepaintRegionSink {
	
	public void collectDirtyRect(Rectangle webcamArea);
}
