package com.lorromex.capture;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * A captured frame image together with its screen location.
 */
class CapturedFrame {

	/**
	 * The frame image.
	 */
	BufferedImage image;

	/**
	 * The location.
	 */
	Point location;

	/**
	 * Creates a new instance.
	 * 
	 * @param image
	 *            - the frame image
	 * @param location
	 *            - the location
	 */
	CapturedFrame(BufferedImage image, Point location) {
		this.image = image;
		this.location = location;
	}
}
