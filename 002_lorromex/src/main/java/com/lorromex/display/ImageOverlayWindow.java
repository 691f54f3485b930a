package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Borderless window over part of the screen that shows one image at a time (countdown, webcam
 * preview).
 */
public class ImageOverlayWindow extends ComponentPanel {

	public ImageOverlayWindow(Frame owner, Point location, Dimension size) {
		super(owner, size, location, (ImageSet) null);
	}

	/**
	 * A window over the whole screen stays above all others.
	 */
	public void setFullscreen(boolean fullscreen) {
		getWindow().setAlwaysOnTop(fullscreen);
	}

	/**
	 * Draws the image at the top left of the window.
	 */
	public void paintImage(BufferedImage img) {
		Graphics g = getWindow().getGraphics();
		if (g == null)
			return;
		if (backBuffer != null) {
			Graphics b = backBuffer.getGraphics();
			b.drawImage(img, 0, 0, null);
			b.dispose();
			img = backBuffer;
		}
		g.drawImage(img, 0, 0, null);
		g.dispose();
		shown = img;
	}

	/** The image last drawn, drawn again when the window repaints. */
	private BufferedImage shown;

	public void paintWindow(Graphics g) {
		if (shown != null)
			g.drawImage(shown, 0, 0, null);
	}

	/** When set, frames are drawn through this image (see paintImage). */
	protected BufferedImage backBuffer;

	/**
	 * Hook for subclasses when the window is resized by a drag: windowLocation may be moved.
	 */
	protected void adjustResize(Dimension oldSize, Point windowLocation, Dimension mouseDelta) {
	}

	public int getWidth() {
		return getWindowWidth();
	}

	public int getHeight() {
		return getWindowHeight();
	}
}
