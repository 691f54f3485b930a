/*
 * Pairs an image with a millisecond position; the copy and with methods return new ImageFrame
 * instances instead of changing this one.
 */
package com.lorromex;

import java.awt.image.BufferedImage;

public class ImageFrame implements Frame2 {

	BufferedImage image;
	long positionMs;

	public ImageFrame(BufferedImage image, long positionMs) {
		this.image = image;
		this.positionMs = positionMs;
	}

	@Override
	public BufferedImage getImage2() {
		return image;
	}

	@Override
	public long getPosition() {
		return positionMs;
	}

	public BufferedImage getImage() {
		return image;
	}
	
	@Override
	public Frame2 copyWithImage(BufferedImage image, long ms) {
		return new ImageFrame(image, ms);
	}
	@Override
	public Frame2 withPosition(long ms) {
		return copyWithImage(this.image, ms);
	}

	@Override
	public String toString() {
		// A null image prints as "img: null" instead of its width and height.
		return image != null ? "positionMS: " + positionMs + " img: " + image.getWidth() + "x" + image.getHeight() : "positionMS: " + positionMs + " img: null";
	}

	@Override
	public Frame2 withCursor(Object newCursor, long ms) {
		// The cursor object must be a BufferedImage or the cast throws ClassCastException; it
		// becomes the new frame's image.
		return copyWithImage((BufferedImage) newCursor, ms);
	}
	
}
