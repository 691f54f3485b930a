package com.lorromex;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes frames with an ImageIO writer chosen by format suffix, reusing one in-memory buffer for
 * every frame.
 */
public class FrameImageWriter implements FrameWriter {
    private ImageWriter writer;
    private ImageWriteParam writeParam;
    private OutputStream output;
    private DataOutputStream dataOutput;
    private Dimension size;
    private String format = "jpeg";
    private boolean gzipEnabled = false;
    /**
     * Reset before each encode, so its contents are only valid until the next frame is written.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(200000);

    public FrameImageWriter(OutputStream output) {
        this(output, .85f, null, "jpeg");
    }

    public FrameImageWriter(OutputStream output, Dimension size, String format) {
        this(output, .85f, size, format);
    }

    public FrameImageWriter(OutputStream output, float compression, Dimension size, String format) {
        this.format = format;
        this.output = output;
        this.size = size;
        this.dataOutput = new DataOutputStream(this.output);
        // Disables ImageIO's disk cache so image output streams are buffered in memory.
        ImageIO.setUseCache(false);
        Iterator writers = ImageIO.getImageWritersBySuffix(this.format);
        if (!writers.hasNext())
            throw new IllegalStateException("No writers found for type: " + this.format);
        this.writer = (ImageWriter) writers.next();
        // Only JPEG gets explicit compression; for other formats writeParam stays null and the
        // writer's defaults apply.
        if (format.equalsIgnoreCase("jpeg")) {
            this.writeParam = this.writer.getDefaultWriteParam();
            this.writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality runs from 0 to 1; the default constructors pass 0.85.
            this.writeParam.setCompressionQuality(compression);
        }
    }

    @Override
    public boolean write(BufferedImage image, boolean mustHaveColor) throws IOException {
        writeSizedFrame(image);
        return true;
    }

    /**
     * Writes a four-byte big-endian length followed by that many encoded bytes, so a reader can
     * split frames.
     */
    public void writeSizedFrame(BufferedImage image) throws IOException {
        encodeImage(image, this.writeParam, false);
        dataOutput.writeInt(buffer.size());
        dataOutput.flush();
        output.write(buffer.toByteArray(), 0, buffer.size());
        output.flush();
    }

    /**
     * Writes the encoded frame without a length prefix.
     *
     * @return The number of bytes used to encode the frame.
     */
    public int writeFrameAndGetSize(BufferedImage image) throws IOException {
        encodeImage(image, writeParam, true);
        output.write(buffer.toByteArray(), 0, buffer.size());
        output.flush();
        return buffer.size();
    }

    /**
     * The image output stream must be closed before the buffer holds the complete encoding; with
     * gzip, finish() then writes the gzip trailer.
     */
    private void encodeImage(BufferedImage image, ImageWriteParam writeParam, boolean forceRgb) throws IOException {
        this.buffer.reset();
        BufferedImage scaledImage = scaleImage(image, this.size, forceRgb);

        if (gzipEnabled) {
            GZIPOutputStream gOut = new GZIPOutputStream(buffer);
            ImageOutputStream iOut = ImageIO.createImageOutputStream(gOut);
            this.writer.setOutput(iOut);
            this.writer.write(null, new IIOImage(scaledImage, null, null), writeParam);
            iOut.close();
            gOut.finish();
        } else {
            ImageOutputStream iOut = ImageIO.createImageOutputStream(buffer);
            this.writer.setOutput(iOut);
            this.writer.write(null, new IIOImage(scaledImage, null, null), writeParam);
            iOut.close();
        }

        // Clears the writer's output so it can be pointed at a fresh stream next frame.
        this.writer.reset();
    }

    public void close() {
        this.writer.dispose();
    }

    public static BufferedImage scaleImage(BufferedImage input, Dimension scaleSize, boolean forceRgb) {
        return scaleImageWithHint(input, scaleSize, forceRgb, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    public static BufferedImage scaleImageWithHint(BufferedImage input, Dimension scaleSize, boolean forceRgb, Object hint) {
        // Only the widths are compared: an input of matching width but different height is
        // returned unscaled.
        if (scaleSize == null || input.getWidth() == scaleSize.getWidth()) {
            // With forceRgb, a non-INT_RGB input is still redrawn, at its own size if scaleSize is
            // null.
            boolean needScale = forceRgb && input.getType() != BufferedImage.TYPE_INT_RGB;
            if (!needScale)
                return input;
        }
        int width = (scaleSize == null) ? input.getWidth() : (int) scaleSize.getWidth();
        int height = (scaleSize == null) ? input.getHeight() : (int) scaleSize.getHeight();
        BufferedImage scaledImage = new BufferedImage(width, height, forceRgb ? BufferedImage.TYPE_INT_RGB : input.getType());
        Graphics2D graphics = scaledImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        graphics.drawImage(input, 0, 0, width, height, null);
        return scaledImage;
    }
}
