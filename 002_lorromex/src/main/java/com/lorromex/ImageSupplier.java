/*
 * Single-method contract for anything that can hand out a BufferedImage on demand.
 */
package com.lorromex;

import java.awt.image.BufferedImage;

public interface ImageSupplier {

	BufferedImage getImage();

}
