/*
 * Encodes frames with an ImageIO writer chosen by format suffix into a reused in-memory buffer,
 * then copies the bytes to the output stream. writeSizedFrame, and write through it, prefixes each
 * frame with its encoded length as a four-byte int. writeFrameAndGetSize writes only the bytes and
 * returns their count, leaving framing to the caller. Scaling happens before encoding: the sized
 * path scales only when the width differs from scaleSize, while the bare path also converts to
 * TYPE_INT_RGB. The buffer and writer are shared by every call, so calls must not overlap.
 */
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
 * A {@link FrameWriter} which outputs each image as an encoded image format.
 */
public class ImageFrameWriter implements FrameWriter {
    private ImageWriter writer;
    private ImageWriteParam writeParam;
    private OutputStream out;
    private DataOutputStream dataOut;
    private Dimension scaleSize;
    private String format = "jpeg";
    private boolean gzip = false;
    /**
     * The buffer is reused for every frame and reset before each encode; 200000 is only its
     * initial capacity.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(200000); // holds the encoded frame

    public ImageFrameWriter(OutputStream out) {
        this(out, 0.75F, null, "jpeg");
    }

    public ImageFrameWriter(OutputStream out, Dimension scaleSize, String format) {
        this(out, 0.75F, scaleSize, format);
    }

    public ImageFrameWriter(OutputStream out, float quality, Dimension scaleSize, String format) {
        this.format = format;
        this.out = out;
        this.scaleSize = scaleSize;
        this.dataOut = new DataOutputStream(this.out);

        // This is a global ImageIO setting that makes it buffer streams in memory rather than in
        // temporary files.
        ImageIO.setUseCache(false);
        Iterator iter = ImageIO.getImageWritersBySuffix(this.format);
        // Without a writer for the suffix, construction fails immediately instead of at the first
        // frame.
        if (!iter.hasNext()) {
            throw new IllegalStateException("No writers found for type: " + this.format);
        }
        writer = (ImageWriter) iter.next();

        // Explicit quality is set only for "jpeg" (any case); for other formats writeParam stays
        // null and the writer uses its defaults.
        if (format.equalsIgnoreCase("jpeg")) {
            writeParam = writer.getDefaultWriteParam();
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(quality);
        }
    }

    public boolean write(BufferedImage frame, boolean forceRgb) throws IOException {
        // the forceRgb flag is ignored
        writeSizedFrame(frame);
        return true;
    }

    public void writeSizedFrame(BufferedImage frame) throws IOException {
        encodeFrame(frame, writeParam, false);
        // The length goes first, big-endian as DataOutputStream writes it, so a reader can read
        // the int and then exactly that many bytes.
        dataOut.writeInt(buffer.size());
        dataOut.flush();
        // then the frame
        out.write(buffer.toByteArray(), 0, buffer.size());
        out.flush();
    }

    /**
     * Writes a single frame to the stream and returns the number of bytes written.
     *
     * @param frame the frame to write
     * @return number of bytes written ot the stream
     * @throws IOException if failed to write or encode the frame
     */
    public int writeFrameAndGetSize(BufferedImage frame) throws IOException {
		// withScale true forces TYPE_INT_RGB output, and no length prefix is written here.
		encodeFrame(frame, writeParam, true);
		out.write(buffer.toByteArray(), 0, buffer.size());
		out.flush();
		return buffer.size();
	}

    private void encodeFrame(BufferedImage frame, ImageWriteParam param, boolean withScale) throws IOException {
        // Clears the previous frame's bytes so buffer.size() counts only this frame.
        buffer.reset();

        frame = scaleImage(frame, scaleSize, withScale);

        if (gzip) {
            GZIPOutputStream gzip = new GZIPOutputStream(buffer);
            ImageOutputStream imgOut = ImageIO.createImageOutputStream(gzip);
            writer.setOutput(imgOut);
            writer.write(null, new IIOImage(frame, null, null), param);
            // Closing the image stream flushes its data into the buffer before the size is read.
            imgOut.close();
            gzip.finish();
        } else {
            ImageOutputStream imgOut = ImageIO.createImageOutputStream(buffer);
            writer.setOutput(imgOut);
            writer.write(null, new IIOImage(frame, null, null), param);
            imgOut.close();
        }

        // Clears the writer's output so the next frame can set a fresh stream.
        writer.reset();
    }

    public void close() {
        writer.dispose();
    }

    public static BufferedImage scaleImage(BufferedImage src, Dimension scaleSize, boolean force) {
        return scaleImageWithHint(src, scaleSize, force, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    public static BufferedImage scaleImageWithHint(BufferedImage src, Dimension scaleSize, boolean force, Object hintValue) {
        // Scaling happens when scaleSize is given and its width differs (height is not compared),
        // or when force is set and the type is not INT_RGB. E.g. a 1280x720 source with scaleSize
        // 640x360 is redrawn at 640x360, while a 640x480 source is returned unchanged.
        if ((scaleSize != null && src.getWidth() != scaleSize.getWidth()) || (force && src.getType() != BufferedImage.TYPE_INT_RGB)) {
            if (scaleSize == null) scaleSize = new Dimension(src.getWidth(), src.getHeight());

            // Without force, the copy keeps the source's image type.
            int type = force ? BufferedImage.TYPE_INT_RGB : src.getType();
            BufferedImage img2 = new BufferedImage((int) scaleSize.getWidth(),
                    (int) scaleSize.getHeight(),
                    type);

            Graphics2D g = img2.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hintValue);
            g.drawImage(src, 0, 0, (int) scaleSize.getWidth(), (int) scaleSize.getHeight(), null);

            return img2;
        }
        return src;
    }
}
