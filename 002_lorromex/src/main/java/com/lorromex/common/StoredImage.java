/*
 * Serializable snapshot of a BufferedImage, kept as a size, an int pixel array and an ARGB flag;
 * toBufferedImage rebuilds an image from them.
 */
package com.lorromex.common;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public class StoredImage implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int[] m_rgb;
	boolean m_isARGB;
	Dimension m_size;

	public StoredImage(BufferedImage image)
	{
		this(image, false);
	}

	public StoredImage(BufferedImage image, boolean asIf)
	{
		m_size = new Dimension(image.getWidth(), image.getHeight());
		m_isARGB = image.getType() == BufferedImage.TYPE_INT_ARGB;
		// Images not already of INT_RGB or INT_ARGB type go through ImageUtils.copyImage before
		// their pixels are read, and so does every image when asIf is true. m_isARGB still
		// reflects the original type.
		if (asIf || !((image.getType() == BufferedImage.TYPE_INT_RGB) || (image
				.getType() == BufferedImage.TYPE_INT_ARGB)))
			image = ImageUtils.copyImage(image);

		m_rgb = ImageUtils.getPixelData(image);
	}

	public BufferedImage toBufferedImage()
	{
		if (m_isARGB)
			return ImageUtils.fromRgbPixels(m_rgb, m_size);
		else
			return ImageUtils.fromArgbPixels(m_rgb, m_size);
	}
}
