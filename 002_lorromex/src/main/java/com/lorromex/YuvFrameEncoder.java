/*
 * Turns an RGB image into YUV 4:2:0 frames for a YUV4MPEG2 stream. rgbPixels is the image's own
 * pixel array, so drawing into the image or copying slices into the array changes what gets
 * encoded. encodeFrame re-encodes only the 2x2 blocks touched by the listed slices. It writes luma
 * per pixel and averaged chroma per block into one reusable buffer. The same buffer is returned on
 * every call, so its contents must be used before the next encode.
 */
package com.lorromex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;
import java.util.List;

import com.lorromex.common.Logger;

public class YuvFrameEncoder {

	private String header;
	
	
	/**
	 * Layout: the optional "FRAME\n" marker, then width*height luma bytes, then U and V planes of
	 * width*height/4 bytes each.
	 */
	protected byte[] yuvBuffer;
	protected int[] rgbPixels;
	private int frameCount = 0;
	protected int width;
	protected int height;
	private int uOffset;
	private int vOffset;
	private int frameHeaderLength;
	private int chromaSize;
	/**
	 * Set after the first non-empty encode, so the top-left check runs on one frame only.
	 */
	private boolean patched;

	private int pixelCount;
	protected BufferedImage image;
	
	public byte[] getHeader() {
		return header.getBytes();
	}
	
	public byte[] getBuffer() {
		return yuvBuffer;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	public int[] getPixels() {
		return rgbPixels;
	}
	
	public YuvFrameEncoder(Dimension size, int fps) {
		this(size, fps, true);
	}
	
	private YuvFrameEncoder(Dimension size, int fps, boolean writeHeader) {
		// Width and height must be even because chroma is shared by each 2x2 block. E.g. 1280x720
		// gives pixelCount 921600, chromaSize 230400 and a buffer of 6+921600+460800 = 1382406
		// bytes.
		if (size.width%2!=0 || size.height%2!=0) throw new IllegalArgumentException("Can't work with non-even width or height: "+size);
		width = size.width; height = size.height;
		pixelCount = width * height;
		chromaSize = pixelCount/4;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// This is the image's backing array, so edits through either one are seen by the other.
		rgbPixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		header = String.format("YUV4MPEG2 W%d H%d F%d:%d Ip A0:0 C420mpeg2 XYSCSS=420MPEG2\n", size.width, size.height, fps, 1);
		// The public constructor always passes true, so each frame buffer begins with the 6-byte
		// marker.
		frameHeaderLength = writeHeader ? "FRAME\n".length(): 0;
		yuvBuffer = new byte[frameHeaderLength + pixelCount + 2 * chromaSize];		
		uOffset = frameHeaderLength + pixelCount;
		vOffset = frameHeaderLength + pixelCount + chromaSize;
		if (writeHeader) System.arraycopy("FRAME\n".getBytes(), 0, yuvBuffer, 0, "FRAME\n".length());
	}
	
	public byte[] encode(FrameEntry entry) {
		return encode(entry.annotations);
	}
	public byte[] encode(List annotations) {
		return encodeFrame(annotations, false);
	}
	
	// Converts the changed regions of the RGB pixels into the YUV 4:2:0 buffer
	public byte[] encodeFrame(List frameDiffs, boolean precomputed) {
		// A null or empty list returns the buffer unchanged and does not count a frame.
		if (frameDiffs == null || frameDiffs.isEmpty()) return yuvBuffer;
		frameCount++;
		
		// With precomputed true, the pixels are taken as already present in rgbPixels, so only the
		// listed ranges are converted.
		if (!precomputed) {
			Iterator it = frameDiffs.iterator();
		    while (it.hasNext()) {
	    		BufferSlice update = (BufferSlice) it.next();
	    		update.copyTo(rgbPixels);
		    }
		}
		if (!patched) { // once, replace a fully zero top-left 2x2 block with near-black pixels
			if (rgbPixels[0] == 0 && rgbPixels[1] == 0 && rgbPixels[width] == 0 && rgbPixels[1+width] == 0) {
				int color = new Color(1,1,1).getRGB();
				rgbPixels[0] = color;
				rgbPixels[width] = color;
				rgbPixels[1] = color;
				rgbPixels[1+width] = color;
				Logger.info("Patching black pixels");
			}
			// Set whether or not the block was zero, so the check never repeats.
			patched = true;
		}
	    // A single slice spanning exactly rgbPixels.length pixels counts as a full frame: every
	    // block is encoded in order without the visited array.
	    if (frameDiffs.size() == 1) {
	    	BufferSlice update = (BufferSlice) frameDiffs.get(0);
	    	if (update.getEnd()-update.getStart() == rgbPixels.length) {
	    		for (int y=0; y<height; y += 2) {
	    			for (int x=0; x<width; x += 2) {
	    				encodePixelBlock(x, y);
	    			}
	    		}
	    		return yuvBuffer;
			}
	    }
	    // Indexed by each block's top-left pixel, so a block is encoded once even when slices
	    // overlap or several of its pixels change.
	    boolean[] visited = new boolean[width * height];
	    Iterator it = frameDiffs.iterator();
	    while (it.hasNext()) {
	    	BufferSlice update = (BufferSlice) it.next();
	    	for (int position = update.getStart(); position < update.getEnd(); position++) {
	    		// Example: width 4 and position 7 give x 3, y 1, rounded down to block x 2, y 0,
	    		// index 2.
	    		int x = position%width;
	    		int y = position/width;
	    		// for every position, determine the underlying 4 entries in the 420 matrix
	    		if (x%2!=0) x--;
	    		if (y%2!=0) y--;
	    		int index = width * y + x; // index of top left
	    		if (!visited[index]) {
					encodePixelBlock(x, y);
	    			visited[index] = true;
	    		}
	    	}
	    }
		return yuvBuffer;
	}

	/**
	 * Scratch state reused across blocks and calls: the last block's four RGB values and their YUV
	 * results, held by corner.
	 */
	private int[] yuvTopLeft = new int[3];
	private int[] yuvTopRight = new int[3];
	private int[] yuvBottomLeft = new int[3];
	private int[] yuvBottomRight = new int[3];
	private int[] cachedRgb = new int[4];

	// top left index x,y
	protected void encodePixelBlock(int x, int y) {
		int topLeftIndex = width * y + x;
		// currently assume x,y are the top left of a 2x2 pixel block
		int topLeftRGB = rgbPixels[topLeftIndex];
		int topRightRGB = rgbPixels[topLeftIndex+1];
		int bottomLeftRGB = rgbPixels[topLeftIndex+width];
		int bottomRightRGB = rgbPixels[topLeftIndex+width+1];

		// convert only the pixels that differ from the previous block
		if (cachedRgb[0] != topLeftRGB) rgbToYuv(topLeftRGB, yuvTopLeft);
		if (cachedRgb[1] != topRightRGB) rgbToYuv(topRightRGB, yuvTopRight);
		if (cachedRgb[2] != bottomLeftRGB) rgbToYuv(bottomLeftRGB, yuvBottomLeft);
		if (cachedRgb[3] != bottomRightRGB) rgbToYuv(bottomRightRGB, yuvBottomRight);

		cachedRgb[0] = topLeftRGB;
		cachedRgb[1] = topRightRGB;
		cachedRgb[2] = bottomLeftRGB;
		cachedRgb[3] = bottomRightRGB;

        // Luma goes to each pixel's own index, shifted past the frame marker.
        yuvBuffer[frameHeaderLength + topLeftIndex] = (byte) yuvTopLeft[0];
		yuvBuffer[frameHeaderLength + topLeftIndex+1] = (byte) yuvTopRight[0];
		yuvBuffer[frameHeaderLength + topLeftIndex+width] = (byte) yuvBottomLeft[0];
		yuvBuffer[frameHeaderLength + topLeftIndex + width + 1] = (byte) yuvBottomRight[0];
		
		// Example: width 8 and a block at x 4, y 2 give uvIndex 2 + 1*4 = 6.
		int uvIndex = (x>>1) + (y>>1) * (width>>1);

		// Chroma is the integer average of the four pixels' values, found by shifting their sum
		// right by 2.
		yuvBuffer[uOffset + uvIndex] = (byte) ((yuvTopLeft[1] + yuvTopRight[1] + yuvBottomLeft[1] + yuvBottomRight[1]) >> 2);
		yuvBuffer[vOffset + uvIndex] = (byte) ((yuvTopLeft[2] + yuvTopRight[2] + yuvBottomLeft[2] + yuvBottomRight[2]) >> 2);
	
	}
	
	// BT.601
	public static void rgbToYuv(int color, int[] yuv) {
		final float r = (color>>16&0xFF)/255f;
		final float g = (color>>8&0xFF)/255f;
		final float b = (color&0xFF)/255f;
		final float y = (float) (0.299 * r + 0.587 * g + 0.114 * b);
		final float cb =  (float) (-0.168736 * r + -0.331264 * g + 0.5 * b);
		final float cr = (float) (0.5 * r + -0.418688 * g + -0.081312 * b);
		// Scales to limited range: Y from 16 to 235, and U and V centered at 128; the int casts
		// truncate. E.g. black (0) gives Y 16, U 128, V 128.
		yuv[0] = (int) (y * 219 + 16);
		yuv[1] = (int) (cb * 224 + 128);
		yuv[2] = (int) (cr * 224 + 128);
	}
	
	/**
	 * Integer inverse using coefficients scaled by 256, with +128 to round. Each channel is
	 * clamped to 0..255 and alpha is set opaque. E.g. y 16, u 128, v 128 gives C=D=E=0, so every
	 * channel is 128>>8 = 0, giving 0xFF000000.
	 */
	public static int yuvToRgb(int y, int u, int v) {
		int C = y - 16;
		int D = u - 128;
		int E = v - 128;
		return 0xFF000000 |
	    	clamp(((298 * C + 409 * E + 128) >> 8)) << 16 & 0xFF0000 | // R
	    	clamp(((298 * C - 100 * D - 208 * E + 128) >> 8)) << 8 & 0xFF00 | // G
	     	clamp(((298 * C + 516 * D + 128) >> 8)) & 0xFF; // B
	}
	

	
	private static int clamp(int value) {
		if (value < 0) return 0;
		if (value > 255) return 255;
		return value;
	}
}
