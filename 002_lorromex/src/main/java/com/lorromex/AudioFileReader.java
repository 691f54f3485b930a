package com.lorromex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import com.lorromex.common.CountingInputStream;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

/**
 * Read sounds from a file.
 */
public class AudioFileReader implements ByteSource
{
  FileInputStream stream;

  AudioFormat format;

  /**
   * Constructor.
   * 
   * @param name
   *          Name of file to read.
   * @param position
   *          First position to read.
   */
  public AudioFileReader(String name, long position)
  {
    try
    {
      File file = TempDirectory.audioFile(name);

      stream = new FileInputStream(file);
    }
    catch (FileNotFoundException ex)
    {
      throw new RuntimeException(
          "Failed to open file for audio with name: " + name, ex);
    }

    CountingInputStream cis = new CountingInputStream(stream);

    format = AudioUtils.readFormat(cis);

    // The header is followed by padding up to one millisecond of audio bytes; fewer bytes read
    // than expected leaves a negative size and throws.
    int paddingSize = (int) (AudioUtils.getBytesPerMillisecond(format) - cis
        .getBytesRead());

    byte[] padding = new byte[paddingSize];

    try
    {
      stream.read(padding);

      for (byte b : padding)
      {
        // Any byte other than the padding value means no padding, so reading restarts right after
        // the header.
        if (b != (byte) 233)
        {
          // No padding here, so go back to the end of the header.

          Logger
              .debug("Failed to read padding so moving file pointer back for name: "
                  + name);

          stream.getChannel().position(cis.getBytesRead());

          break;
        }
      }
    }
    catch (IOException ex)
    {
      Logger.error(ex);

      throw new RuntimeException("Failed to read padding for audio with name: "
          + name);
    }

    seekToMicros(position);
  }

  public static boolean exists(String name)
  {
    File file = TempDirectory.audioFile(name);

    return file.exists();
  }

  public static long getFileSize(String name)
  {
    return exists(name) ? TempDirectory.audioFile(name).length() : 0;
  }

  /**
   * Get the length of the audio for this name.
   * 
   * @param name
   *          Name of the audio file.
   * @return Length, or zero if there is no such file.
   */
  public static long getDurationFrames(String name)
  {
    if (!exists(name))
      return 0;

    try
    {
      AudioFileReader reader = new AudioFileReader(name, 0);

      // Remaining bytes divided by bytes per millisecond, so this is a length in milliseconds
      // despite the name.
      long durationFrames = (long) ((reader.stream.getChannel().size() - reader.stream
          .getChannel().position()) / AudioUtils.getBytesPerMillisecond(reader
          .getFormat()));

      reader.close();

      return durationFrames;
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to get length of audio file: " + name,
          ex);
    }
  }

  public static AudioFormat getFormat(String name)
  {
    if (!exists(name))
      return null;

    AudioFileReader reader = new AudioFileReader(name, 0);

    try
    {
      return reader.getFormat();
    }
    finally
    {
      reader.close();
    }
  }

  public static void truncateAfter(String name, long offsetOfLastFrame)
      throws IOException
  {
    AudioFileReader reader = new AudioFileReader(name, offsetOfLastFrame);

    // Absolute byte offset after the header, padding and skip to the given position.
    long absolutePosition = reader.stream.getChannel().position();

    Logger
        .debug("Truncating audio after this position: " + offsetOfLastFrame);

    reader.close();

    // Append mode keeps existing content so truncate cuts at that offset rather than emptying the
    // file.
    FileOutputStream outputStream = new FileOutputStream(TempDirectory
        .audioFile(name), true);

    outputStream.getChannel().truncate(absolutePosition);
    
    outputStream.close();
  }

  public int read(byte[] buffer)
  {
    try
    {
      return stream.read(buffer);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to read audio.", ex);
    }
  }

  public AudioFormat getFormat()
  {
    return format;
  }

  public void close()
  {
    try
    {
      stream.close();
    }
    catch (IOException ex)
    {
      Logger.error(ex);
    }
  }

  /**
   * @param micros
   *          Position within the file of the first byte of data to read.
   */
  private void seekToMicros(long micros)
  {
    if (micros <= 0)
    {
      // Do nothing.

      return;
    }

    // Scales bytes per millisecond by the given value; at 88.2 bytes/ms, 1000 gives 88200 bytes.
    long bytesToSkip = (long) (AudioUtils.getBytesPerMillisecond(format) * micros);

    // Dropping one byte keeps 16-bit sample pairs aligned, e.g. 88201 becomes 88200.
    if (bytesToSkip % 2 != 0)
    {
      // Keep the skip on an even byte count.

      bytesToSkip -= 1;
    }

    try
    {
      long bytesSkipped = stream.skip(bytesToSkip);

      if (bytesSkipped != bytesToSkip)
        throw new RuntimeException(
            "Failed to seek to where we wanted by this many: "
                + (bytesToSkip - bytesSkipped));
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to seek to where we want.", ex);
    }
  }
}
