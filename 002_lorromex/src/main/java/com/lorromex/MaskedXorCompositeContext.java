/*
 * Combines a stored mask with the destination by XOR, one 16-bit pixel at a time. The mask bytes
 * hold one transparency bit per pixel, followed by two little-endian colour bytes per pixel. Each
 * colour is read with red, green and blue in bits 10-14, 5-9 and 0-4, then repacked with red at
 * bit 11 and green at bit 6. Where the bit is 0, the mask colour replaces the pixel; elsewhere the
 * two are XORed.
 */
package com.lorromex;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Applies an XOR composite in a masked region
 */
class MaskedXorCompositeContext implements CompositeContext {

    final MaskComposite maskComposite;

    MaskedXorCompositeContext(MaskComposite c) {
        maskComposite = c;
    }

    public void dispose() {
    }
    
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        final int width = Math.min(src.getWidth(), dstIn.getWidth());
        final int height = Math.min(src.getHeight(), dstIn.getHeight());
        final int bitsSize = maskComposite.mask.size.width * maskComposite.mask.size.height;
        final int colorOffset = bitsSize / 8;
        // Rows are read as short elements, so the destination needs a 16-bit transfer type.
        short[] pixels = new short[width];

        for (int y = 0; y < height; y++) {
            dstIn.getDataElements(0, y, width, 1, pixels);

            for (int x = 0; x < width; x++) {
                short srcPixel = pixels[x];
                // The index uses the mask's width, so raster x and y act as mask coordinates.
                final int pos = y * maskComposite.mask.size.width + x;
                final int bytePos = pos / 8;
                final int bitPos = pos % 8;
                final boolean transparent = BitMask.bitAt(maskComposite.mask.bits[bytePos], bitPos) == 0;
                int colorPos = colorOffset + pos * 2;
                int rgb565 = (maskComposite.mask.bits[colorPos++] & 0xFF);
                rgb565 |= ((maskComposite.mask.bits[colorPos] << 8) & 0xFF00);

                final byte red = (byte)((rgb565 >> 10) & 0x1F);
                final byte green = (byte)((rgb565 >> 5) & 0x1F);
                final byte blue = (byte)(rgb565 & 0x1F);
                // Packed 0x7FFF gives 31, 31 and 31 and becomes 0xFFDF, with the lowest green bit
                // left at 0.
                final short rgb = (short)((red << 11) | (green << 6) | blue);

                if (transparent) {
                    // XOR with 0 leaves the mask colour unchanged.
                    srcPixel = (short)0;
                }
                
                pixels[x] = (short)(rgb ^ srcPixel);
            }

            dstOut.setDataElements(0, y, width, 1, pixels);
        }
    }
}
