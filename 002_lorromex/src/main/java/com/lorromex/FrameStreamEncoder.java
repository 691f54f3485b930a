package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.StreamIO;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes each frame as a one-byte tag plus payload: JPEG, YUV, full RGB, run diff, or null.
 */
public class FrameStreamEncoder implements FrameWriter {
    private ByteBuffer yuvInput;
    private ByteBuffer yuvOutput;
    private FrameImageWriter jpegWriter;
    private OutputStream out;
    private int[] lastRgb;
    private Dimension frameSize;

    /**
     * Tag values are part of the stream format; changing them breaks existing readers.
     */
    public static byte TAG_FULL = 0;
    public static byte TAG_DIFF = 1;
    public static byte TAG_COPY = 2;
    public static byte TAG_YUV = 3;
    public static byte TAG_NULL = 4;
    public static byte TAG_JPEG = 5;

    /**
     * Ends a diff frame's list of runs.
     */
    public static int NO_POSITION = -1;

    public FrameStreamEncoder(OutputStream outStream, boolean jpeg) {
        this.out = outStream;

        if (jpeg) {
            jpegWriter = new FrameImageWriter(out);
        }
    }

    public boolean write(BufferedImage img, boolean mustHaveColor) throws IOException {
        if (img == null) {
            out.write(TAG_NULL);
            return true;
        }

        if (jpegWriter != null) {
            writeJpegFrame(img);
            return true;
        }

        // A new frame size forces a full frame, since a diff against a different size is
        // meaningless.
        if (frameSize == null || img.getWidth() != frameSize.width
                || img.getHeight() != frameSize.height) {
            frameSize = new Dimension(img.getWidth(), img.getHeight());
            mustHaveColor = true;
        }

        // INT pixel buffers are RGB-diffed; any other buffer is assumed to be byte-backed and sent
        // as YUV.
        if (img.getRaster().getDataBuffer().getDataType() == DataBuffer.TYPE_INT) {
            return encodeRgbDiff(
                    ((DataBufferInt) img.getRaster().getDataBuffer())
                            .getData(), mustHaveColor);
        }
        return encodeYuv(((DataBufferByte) img.getRaster().getDataBuffer())
                .getData(), mustHaveColor);
    }

    private void writeJpegFrame(BufferedImage img) throws IOException {
        out.write(TAG_JPEG);
        jpegWriter.writeSizedFrame(img);
    }

    /**
     * Always returns false.
     */
    private boolean encodeYuv(byte[] rgb, boolean mustHaveColor) throws IOException {
        out.write(TAG_YUV);
        StreamIO.writeInt(out, this.frameSize.width);
        StreamIO.writeInt(out, this.frameSize.height);

        // Buffers are reallocated whenever the frame size differs from the current buffers.
        if (yuvInput == null || yuvInput.capacity() != rgb.length) {
            yuvInput = ByteBuffer.allocateDirect(rgb.length);
        }
        if (yuvOutput == null || yuvOutput.capacity() != rgb.length / 2) {
            // Output is half the input size, as the native conversion is expected to produce.
            yuvOutput = ByteBuffer.allocateDirect(rgb.length / 2);
        }

        yuvInput.clear();
        yuvOutput.clear();
        yuvInput.put(rgb);

        Native.convertRGBBytesToYUVBytes(yuvInput, yuvOutput,
                this.frameSize.width, this.frameSize.height);
        ((BufferedOutStream) out).writeBuffer(yuvOutput);

        return false;
    }

    private boolean encodeRgbDiff(int[] rgb, boolean mustHaveColor) throws IOException {
        // The same array object as last time is treated as unchanged, so an empty diff is written
        // without comparing pixels.
        if (lastRgb != null && rgb == this.lastRgb && !mustHaveColor) {
            out.write(TAG_DIFF);
            StreamIO.writeInt(out, NO_POSITION);
            return false;
        }

        // Returns true only if at least one run was written.
        if (lastRgb != null && !mustHaveColor) {
            out.write(TAG_DIFF);

            if (rgb.length != lastRgb.length) {
                Logger.warn("Img rgb length isn't the same as current img length: "
                        + rgb.length + "!=" + lastRgb.length);
                StreamIO.writeInt(out, NO_POSITION);
                return false;
            }

            // Changed pixels are written as runs of at most 255 pixels.
            boolean different = false;
            int sameStart = -1;
            for (int i = 0; i < rgb.length; i++) {
                boolean same = lastRgb[i] == rgb[i];
                // A run ends on a matching pixel or at 255 pixels, because its length is written
                // as a single byte.
                if (sameStart != -1 && (same || i - sameStart == 255)) {
                    writeRgbRun(rgb, sameStart, i);
                    sameStart = -1;
                    different = true;
                }
                if (!same && sameStart == -1) {
                    sameStart = i;
                }
            }
            // Flushes a run still open at the end of the array.
            if (sameStart != -1) {
                writeRgbRun(rgb, sameStart, rgb.length);
                different = true;
            }

            StreamIO.writeInt(out, NO_POSITION);
            this.lastRgb = rgb;
            return different;
        }
        out.write(TAG_FULL);
        StreamIO.writeInt(out, this.frameSize.width);
        StreamIO.writeInt(out, this.frameSize.height);
        this.lastRgb = null;
        writeRgbFull(rgb);
        this.lastRgb = rgb;
        return false;
    }

    /**
     * A run is its start index, a one-byte length, then three bytes per pixel in blue, green, red
     * order.
     */
    private void writeRgbRun(int[] rgb, int from, int to) throws IOException {
        StreamIO.writeIntUnbuffered(out, from);
        out.write(to - from);
        for (int j = from; j < to; j++) {
            int clr = rgb[j];
            this.out.write((byte) (clr & 0xFF));
            this.out.write((byte) ((clr >> 8) & 0xFF));
            this.out.write((byte) ((clr >> 16) & 0xFF));
        }
    }

    /**
     * Three bytes per pixel, lowest byte first; the top (alpha) byte is dropped.
     */
    private void writeRgbFull(int[] rgb) throws IOException {
        for (int i : rgb) {
            out.write((byte) (i & 0xFF));
            out.write((byte) ((i >> 8) & 0xFF));
            out.write((byte) ((i >> 16) & 0xFF));
        }
    }

    @Override
    public void close() {
        if (jpegWriter != null) {
            jpegWriter.close();
            jpegWriter = null;
        }
    }
}
