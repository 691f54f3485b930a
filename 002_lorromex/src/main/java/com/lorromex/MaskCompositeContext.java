/*
 * Applies a cursor's two packed bit planes to destination pixels in the area where both rasters
 * overlap. For each pixel, a zero bit in the first plane turns it black, and a set bit in the
 * second plane inverts its RGB while keeping alpha.
 */
package com.lorromex;

import java.awt.Color;
import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class MaskCompositeContext implements CompositeContext {
    final CursorComposite owner;

    MaskCompositeContext(CursorComposite owner) {
        this.owner = owner;
	}

    @Override
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        int w = Math.min(src.getWidth(), dstIn.getWidth());
        int h = Math.min(src.getHeight(), dstIn.getHeight());
        // Each plane holds one bit per cursor pixel, so the second plane starts after
        // width*height/8 bytes, e.g. at byte 128 for a 32x32 cursor.
        int xorOffset = owner.cursor.size.width * owner.cursor.size.height / 8;
        for (int y = 0; y < h; y++) {
			// Pixels are read from dstIn, not src; src only limits the width and height.
			Object srcDataElements = dstIn.getDataElements(0, y, w, 1, null);
			for (int x = 0; x < w; x++) {
				// The rasters may store pixels as int or short elements, so both array types are
				// handled on read and write.
				int color = srcDataElements instanceof int[] ? ((int[]) srcDataElements)[x] : ((short[]) srcDataElements)[x];
                int maskByteIndex = (y * owner.cursor.size.width + x) / 8;
                int bit = (y * owner.cursor.size.width + x) % 8;

                boolean masked = BitMask.getBit(owner.cursor.bits[maskByteIndex], bit) == 0;
                boolean xor = BitMask.getBit(owner.cursor.bits[xorOffset + maskByteIndex], bit) != 0;

				int outColor = color;
				// Masking runs before inversion, so a pixel with a zero mask bit and a set XOR bit
				// ends up white (inverted black).
				if (masked) {
					outColor = Color.BLACK.getRGB();
				}
				if (xor) {
					outColor = outColor & 0xff000000 | (~outColor & 0x00ffffff); // invert the RGB bits
				}
                if (srcDataElements instanceof int[]) ((int[]) srcDataElements)[x] = outColor;
                else ((short[]) srcDataElements)[x] = (short) outColor;
            }
			dstOut.setDataElements(0, y, w, 1, srcDataElements);
        }
    }

    @Override
    public void dispose() {
    }

}
