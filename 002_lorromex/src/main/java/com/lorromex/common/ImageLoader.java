/*
 * Callback that turns an image name into an AWT Image.
 */
package com.lorromex.common;

import java.awt.Image;

public interface ImageLoader
{
	public Image loadImage(String name);
}
