/*
 * Wraps a raw frame buffer holding 3 bytes per pixel in an sRGB BufferedImage, then passes the
 * image to the shared frame listener along with the frame's total age.
 */
package com.lorromex;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import com.lorromex.common.OsUtil;

class FrameImageTask implements Runnable {
   final byte[] bytes;
   final int width;
   final int height;
   final int pastMs;
   final long receivedTimestamp;

   FrameImageTask(byte[] bytes, int width, int height, int pastMs, long receivedTimestamp) {
      this.bytes = bytes;
      this.width = width;
      this.height = height;
      this.pastMs = pastMs;
      this.receivedTimestamp = receivedTimestamp;
   }

   public void run() {
      DataBufferByte buffer = new DataBufferByte(this.bytes, this.bytes.length);
      ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
      int[] bits = new int[]{8, 8, 8};
      // The byte order of the native pixel data differs per platform
      int[] offsets = OsUtil.isWindows()?Native.windowsBandOffsets:Native.bandOffsets;
      // Three 8-bit bands with no alpha channel, so the image is opaque; the trailing 0 is
      // DataBuffer.TYPE_BYTE, which matches the byte buffer.
      ComponentColorModel colorModel = new ComponentColorModel(colorSpace, bits, false, false, 1, 0);
      // Rows are width*3 bytes with no padding, so bytes needs at least width*height*3 entries;
      // for example, a 640-wide frame has 1920-byte rows.
      WritableRaster raster = Raster.createInterleavedRaster(buffer, this.width, this.height, this.width * 3, 3, offsets, null);
      BufferedImage image = new BufferedImage(colorModel, raster, false, null);
      // The age adds the time waited since receipt to pastMs; for example, pastMs 40 received 15
      // ms ago gives 55.
      Native.frameListener.onFrame(image, (int)(this.pastMs + (System.currentTimeMillis() - this.receivedTimestamp)));
   }
}
