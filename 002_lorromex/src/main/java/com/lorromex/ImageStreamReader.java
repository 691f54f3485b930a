/*
 * Decodes a stream of records, each an int byte count followed by that many bytes of an encoded
 * image. It uses the first ImageIO reader registered for the given suffix, "jpeg" by default.
 * getPendingFrames decodes the next record, returns its int pixels as one slice and keeps the
 * image for getLastImage; flush skips one record without decoding it.
 */
package com.lorromex;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.lorromex.common.ImageUtils;
import com.lorromex.common.LimitedInputStream;

public class ImageStreamReader implements FrameSource4 {

  private ImageReader imageReader;
  private InputStream stream;
  private DataInputStream dataStream;
  private boolean compressed = false;
  private BufferedImage image;

  //support streaming image file of format 'int:size of frame' 'byte[] image frame data' ...
  public ImageStreamReader(InputStream inputStream) {
    this(inputStream, "jpeg");
  }

  public ImageStreamReader(InputStream inputStream, String type) {
    this.stream = inputStream;
    dataStream = new DataInputStream(inputStream);

    // Turns off ImageIO's disk cache so streams are buffered in memory.
    ImageIO.setUseCache(false);
    Iterator itReader = ImageIO.getImageReadersBySuffix(type);
    if (!itReader.hasNext()) {
      throw new IllegalStateException("No readers found for type: " + type);
    }
    imageReader = (ImageReader) itReader.next();
  }

  public List getPendingFrames() throws IOException {
    image = grabImage();
    // The cast requires an image whose raster is backed by ints.
    int[] data = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    return Collections.singletonList(new BufferSlice(0, data.length, data));
  }

  public BufferedImage getLastImage() {
    return image;
  }

  public void reset() {
  }

  public BufferedImage grabImage() throws IOException {
    int size = dataStream.readInt();
    // Bounding the input to the record size keeps the decoder from reading into the next record.
    // The skip after decoding moves past any unread bytes, so the next readInt lands on a size
    // prefix.
    LimitedInputStream limitedInput = new LimitedInputStream(stream, size);
    InputStream inputStream = limitedInput;
    if (compressed)
      inputStream = new GZIPInputStream(inputStream);
    ImageInputStream input = ImageIO.createImageInputStream(inputStream);
    imageReader.setInput(input);
    BufferedImage image = imageReader.read(0);
    input.close();
    imageReader.reset();
    if (limitedInput.available() != 0)
      limitedInput.skip(limitedInput.available());
    return ImageUtils.copyImage(image);
  }

  public void close() {
    imageReader.dispose();
  }

  public void flush() throws IOException {
    // Example: for a 5000-byte record, skip may return 4096 then 904; the next call skips 0 and
    // ends the loop.
    int pos = dataStream.readInt();
    long skipped = 0;
    do {
      skipped = stream.skip(pos);
      pos -= skipped;
    }
    while (skipped > 0);
  }
}
