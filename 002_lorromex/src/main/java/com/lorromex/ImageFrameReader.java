package com.lorromex;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;
import com.lorromex.common.StreamIO;

/**
 * Decodes an image stream into buffered images.
 */
public class ImageFrameReader implements FrameSource4
{
  private InputStream input;

  private BufferedImage image;

  private int[] pixels;

  private byte[] padding;

  private boolean skipping;

  private boolean reading;

  private ImageStreamReader rleReader;

  /**
   * Constructor.
   */
  public ImageFrameReader(InputStream input)
  {
    this.input = input;
  }

  /**
   * From now on pixel data is skipped instead of decoded.
   */
  public void reset()
  {
    // Skipping stays on for the rest of the reader's life; nothing clears it.
    skipping = true;
  }

  public BufferedImage grabImage() throws IOException
  {
    if (readNext() == null)
    {
      return null;
    }
    else
    {
      return image;
    }
  }

  public BufferedImage getLastImage()
  {
    return image;
  }

  public List getPendingFrames() throws IOException
  {
    return readNext();
  }

  /**
   * Read the next set of frames.
   * 
   * @throws IOException
   */
  public void flush() throws IOException
  {
    reading = true;

    try
    {
      readNext();
    }
    finally
    {
      reading = false;
    }
  }

  /**
   * Tags select the frame encoding; any unknown tag is read as a delta frame, and a null tag ends
   * the stream.
   */
  private List readNext() throws IOException
  {
    try
    {
      byte tag = (byte) StreamIO.readUnsignedByte(input);

      if (tag == FrameStreamEncoder.TAG_FULL)
      {
        return readRgbFrame(false);
      }
      else if (tag == FrameStreamEncoder.TAG_COPY)
      {
        return readRgbFrame(true);
      }
      else if (tag == FrameStreamEncoder.TAG_YUV)
      {
        return readYuvFrame();
      }
      else if (tag == FrameStreamEncoder.TAG_NULL)
      {
        return null;
      }
      else if (tag == FrameStreamEncoder.TAG_JPEG)
      {
        return readRleFrame();
      }
      else
      {
        return readDeltaFrame();
      }
    }
    catch (IOException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      Logger
          .debug("Warning: didn't find clean end of file for frames.");

      Logger.error(ex);

      throw new IOException("Failed to read next image.");
    }
  }

  private List readYuvFrame() throws IOException
  {
    int width = StreamIO.readIntUnbuffered(input);

    int height = StreamIO.readIntUnbuffered(input);

    // Buffers are reallocated whenever the frame size differs from the current buffers.
    if (this.pixels == null || this.padding == null
        || this.image.getWidth() != width || this.image.getHeight() != height
        || this.padding.length != width * height * 3 / 2)
    {
      this.image = new BufferedImage(width, height,
          BufferedImage.TYPE_INT_ARGB);

      this.pixels = ((DataBufferInt) this.image.getRaster().getDataBuffer())
          .getData();

      // Luma plane plus two quarter-size chroma planes: 4x2 gives 8 + 2 + 2 = 12 bytes.
      this.padding = new byte[width * height * 3 / 2];
    }

    StreamIO.readFully(input, padding);

    for (int i = 0; i < pixels.length; i++)
    {
      int x = i % width;

      int y = i / width;

      // Chroma planes are subsampled by two in both directions.
      int uvIndex = (width >> 1) * (y >> 1) + (x >> 1);

      int yy = padding[y * width + x] & 0xFF;

      int uu = padding[uvIndex + pixels.length] & 0xFF;

      int vv = padding[uvIndex + pixels.length + pixels.length / 4] & 0xFF;

      pixels[i] = YuvFrameEncoder.yuvToRgb(yy, uu, vv);
    }

    return Collections
        .singletonList(new BufferSlice(0, pixels.length, pixels));
  }

  private List readRgbFrame(boolean compressed) throws IOException
  {
    int width = StreamIO.readIntUnbuffered(input);

    int height = StreamIO.readIntUnbuffered(input);

    if (this.pixels == null || this.image.getWidth() != width
        || this.image.getHeight() != height)
    {
      this.image = new BufferedImage(width, height,
          BufferedImage.TYPE_INT_ARGB);

      this.pixels = ((DataBufferInt) this.image.getRaster().getDataBuffer())
          .getData();
    }

    if (!skipping)
    {
      for (int r, g, b, i = 0; i < width * height; i++)
      {
        // Byte order is RGB only for this tag off Windows; all other cases are BGR.
        if (compressed && !OsInfo.isWindows())
        {
          r = StreamIO.readUnsignedByte(input) << 16 & 0x00FF0000;

          g = StreamIO.readUnsignedByte(input) << 8 & 0x0000FF00;

          b = StreamIO.readUnsignedByte(input) & 0x000000FF;
        }
        else
        {
          b = StreamIO.readUnsignedByte(input) & 0x000000FF;

          g = StreamIO.readUnsignedByte(input) << 8 & 0x0000FF00;

          r = StreamIO.readUnsignedByte(input) << 16 & 0x00FF0000;
        }

        pixels[i] = 0XFF000000 | r | g | b;
      }
    }
    else
    {
      StreamIO.skipFully(input, width * height * 3);
    }

    return Collections
        .singletonList(new BufferSlice(0, pixels.length, pixels));
  }

  /*
   * Frames decoded by a nested image stream reader.
   */
  private List readRleFrame() throws IOException
  {
    if (rleReader == null)
    {
      rleReader = new ImageStreamReader(input);
    }

    // Clears the shared buffer, so a delta frame right after this would fail on null pixels.
    pixels = null;

    // While skipping or flushing, the nested frame is consumed but produces no parts.
    if (skipping || reading)
    {
      rleReader.flush();

      return Collections.emptyList();
    }
    else
    {
      image = rleReader.grabImage();

      int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer())
          .getData();

      return Collections
          .singletonList(new BufferSlice(0, pixels.length, pixels));
    }
  }

  /*
   * Read only some parts of the image.
   */
  private List readDeltaFrame() throws IOException
  {
    List parts = new ArrayList();

    for (int start, r, g, b, len, i = 0; (start = StreamIO
        .readIntUnbuffered(input)) != FrameStreamEncoder.NO_POSITION;)
    {
      // A start past the buffer end is taken as a corrupt tail and reported as end of file.
      if (start > pixels.length)
      {
        Logger.debug("Bad start value: " + start);

        throw new EOFException(
            "Read bad start value of image part so saying this is the end of the file.");
      }

      len = StreamIO.readUnsignedByte(input);

      if (!skipping)
      {
        // Each run covers at most 255 pixels, since its length is a single byte.
        parts.add(new BufferSlice(start, start + len, pixels));

        for (r = 0, g = 0, b = 0, i = start; i < start + len; i++)
        {
          b = StreamIO.readUnsignedByte(input) & 0x000000FF;

          g = StreamIO.readUnsignedByte(input) << 8 & 0x0000FF00;

          r = StreamIO.readUnsignedByte(input) << 16 & 0x00FF0000;

          pixels[i] = 0xFF000000 | r | g | b;
        }
      }
      else
      {
        StreamIO.skipFully(input, len * 3);
      }
    }

    return parts;
  }

  public void close()
  {
    if (rleReader != null)
    {
      rleReader.close();
      rleReader = null;
    }
  }
}
