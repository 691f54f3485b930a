/*
 * Holds the metadata of one named capture and stores it as a binary file at
 * TempDirectory.dataFile(name). The loading constructor reads that file, or rebuilds from the
 * primary frames file and the audio file. Either way it then resets the resolution from the frames
 * file's frame size. save and load share one field order, and later fields are read only when
 * bytes remain, so shorter files still load. isValid accepts a name only when the details load and
 * one frame can be read.
 */
package com.lorromex;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.AudioFormat;

import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

public class CaptureDetails {

  private String name;
  private String title;
  private String author;
  private String device;
  /**
   * Kept as width, 'x', height, e.g. "1280x720"; getResolution parses it back.
   */
  private String resolution;
  private long duration;
  private AudioFormat audioFormat;
  /**
   * Keys are ints and values strings; the TreeMap keeps keys ascending, and save casts each key to
   * Integer and each value to String.
   */
  private Map frameMarks = new TreeMap ();
  /**
   * Zero means unknown; getFrameRate then reports 10.
   */
  private int frameRate; //fps
  private int frameCount;
  private String comment;
  private String host, user, machine;
  private String source;

  /**
   * @return true if load and frame read of the name is successful.
   */
  public static boolean isValid(String name) {
    try {
      new CaptureDetails(name);
    } catch (Exception e) {
      // A missing details file surfaces as FileNotFoundException and is not logged; any other load
      // failure is.
      if(!(e instanceof FileNotFoundException))
        Logger.error("Invalid name since capture details can't be loaded for it: "+name,e);
      return false;
    }
    
    try {
      // Opens the frames at position 0 and must decode one frame; the reader is closed even when
      // that read throws.
      FrameFileReader ffReader = new FrameFileReader(name,0);
      try {
        ffReader.nextFrame();    
      } finally {
        ffReader.close();
      }
    } catch (Exception e) {
      Logger.error("Invalid name since can't read a single frame for name: "+name,e);
      return false;
    }
    return true;
  }

  /**
   * @param name name of the capture.
   * @throws FileNotFoundException if no details can be loaded or rebuilt for the name.
   */
  public CaptureDetails(String name) throws FileNotFoundException {
    this.name = name;
    // The && short-circuits. load runs only if the data file exists, and rebuildFromFrames runs
    // only when the file is missing or load fails. The exception is thrown only when both fail.
    if (!(TempDirectory.dataFile(name).exists() && load()) && !rebuildFromFrames()) {
      throw new FileNotFoundException("No details for name: " + name);
    }
    checkResolution();
  }
  
  private void checkResolution() {
    //Sometimes the resolution here needs to be fixed if it is saved off incorrectly.    
    try {
      // If the frames file can't be opened, the method only warns and the stored resolution stays.
      FrameFileReader ffReader = new FrameFileReader(name, 0);
      try {
        String oldRes = resolution;
        setResolution(ffReader.getSize());
        if(!resolution.equals(oldRes))
          Logger.warn("Resetting capture details resolution since its different than frames file: "+oldRes+" != "+resolution+" name: "+name);
      } finally {
        ffReader.close();
      }
    } catch (Exception e) {
      Logger.warn("Failed to look up frame details to check the capture details resolution for name: "+name);
    }
  }

  /**
   * Builds details in memory only. Nothing is read or saved and the resolution is not checked.
   * Frame marks start empty, and host, user, machine and source stay null.
   */
  public CaptureDetails(String name, String title, String author, String device, long duration, String resolution, AudioFormat audioFormat, int frameRate, int frameCount, String comment) {
    this.name = name;
    this.title = title;
    this.author = author;
    this.device = device;
    this.resolution = resolution;
    this.duration = duration;
    this.audioFormat = audioFormat;
    this.frameRate = frameRate;
    this.frameCount = frameCount;
    this.comment = comment;
  }

  public String getName() {
    return name;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setResolution(Dimension dim) {
    // Example: a 1280.0 by 720.0 dimension becomes "1280x720"; the int casts drop any fraction.
    resolution = String.format("%dx%d",(int)dim.getWidth(),(int)dim.getHeight());
  }

  public Dimension getResolution() {
    // For "1280x720", xIndex is 4, giving width 1280 and height 720. A string without 'x' makes
    // indexOf return -1 and substring throw.
    int xIndex = resolution.indexOf('x');
    int width = Integer.valueOf(resolution.substring(0,xIndex));
    int height = Integer.valueOf(resolution.substring(xIndex+1));
    return new Dimension(width,height);
  }

  public int getFrameRate() {
    return frameRate > 0 ? frameRate : 10;
  }

  public int getFrameCount() {
    return frameCount;
  }

  public String getComment() {
    return comment;
  }

  /**
   * Writes fields in the exact order load reads them. title, author, device and resolution must be
   * non-null because writeUTF cannot write null; the trailing optional strings are written as
   * empty strings instead. Any IOException is rethrown as a RuntimeException.
   */
  public void save() {
    File detailsFile = TempDirectory.dataFile(name);
    try {
      if (detailsFile.exists()) {
        detailsFile.delete();
      }
      FileOutputStream out = new FileOutputStream(detailsFile);
      DataOutputStream dout = new DataOutputStream(out);
      dout.writeUTF(title);
      dout.writeUTF(author);
      dout.writeUTF(device);
      dout.writeUTF(resolution);
      dout.writeLong(duration);
      // A flag precedes the audio format so load knows whether one follows.
      dout.writeBoolean(audioFormat!=null);
      if(audioFormat!=null)
        AudioUtils.writeFormat(dout, audioFormat);
      // Marks are written as a count, then key/value pairs in ascending key order.
      dout.writeInt(frameMarks.size());
      for(Iterator it = frameMarks.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry)it.next();
        dout.writeInt((Integer)entry.getKey());
        dout.writeUTF((String)entry.getValue());
      }
      dout.writeInt(frameRate);
      dout.writeInt(frameCount);
      dout.writeUTF(comment != null ? comment : "");
      dout.writeUTF(host != null ? host : "");
      dout.writeUTF(user != null ? user : "");
      dout.writeUTF(machine != null ? machine : "");
      dout.writeUTF(source != null ? source : "");
      dout.flush();
      out.flush();
      out.close();
    } catch (IOException e) {
      throw new RuntimeException("Failed to write out capture details file: " + detailsFile, e);
    }
  }

  /**
   * Returns false when the file is missing or an IOException occurs; fields read before the
   * failure stay set.
   */
  private boolean load() {
    File detailsFile = TempDirectory.dataFile(name);
    if (!detailsFile.exists()) {
      Logger.info("No details for name: " + name);
      return false;
    }

    try {
      FileInputStream in = new FileInputStream(detailsFile);
      DataInputStream din = new DataInputStream(in);
      title = din.readUTF();
      author = din.readUTF();
      device = din.readUTF();
      resolution = din.readUTF();

      duration = din.readLong();
      if(din.readBoolean()) //no audio format written when null
        audioFormat = AudioUtils.readFormat(din);
      //framemarks are optional :/
      try {
        // An EOFException here means the file ends right after the audio format, which is
        // accepted.
        int numFrameMarks = din.readInt();
        for(int i=0;i<numFrameMarks;i++)
          frameMarks.put(din.readInt(), din.readUTF());
      } catch(EOFException ignored) {
        Logger.info("Failed to read in framemarks.");
      }
      // Each group is read only if bytes remain, so files that end earlier keep default values for
      // the rest. Empty strings turn back into null, undoing save's substitution.
      if(din.available()>0) {
        frameRate = din.readInt();
        frameCount = din.readInt();
        comment = din.readUTF();
        if(comment.length() == 0)
          comment = null;
      }
      if(din.available()>0) {
        host = din.readUTF();
        if(host.length()==0) host = null;
        user = din.readUTF();
        if(user.length()==0) user = null;
      }
      if(din.available()>0) {
        machine = din.readUTF();
        if(machine.length()==0) machine = null;
      }
      if(din.available()>0) {
        source = din.readUTF();
        if(source.length()==0) source = null;
      }

      in.close();
    } catch (IOException e) {
      Logger.error(e);
      return false;
    }
    return true;
  }

  /**
   * Called whenever the details file can't be found or read.
   *
   * @return true on success
   */
  private boolean rebuildFromFrames() {
    // Sets a default title and an empty author and device, and takes the audio format from the
    // audio file. It needs the primary file for resolution and duration and sets the frame rate to
    // 10. The result is saved so the next construction loads it directly.
    Logger.info("Trying to finding capture details from other tmp files.");
    //fill in blanks from primary/audio files.
    title = "My Screencast";
    author = "";
    device = "";
    audioFormat = AudioFileReader.getFormat(name);
    if(audioFormat!=null)
      Logger.info("Found captured audio format: " + audioFormat);

    if(TempDirectory.getPrimaryFile(name).exists()) {
      DurationInfo durationInfo = FrameFileReader.readDetails(name);
      resolution = durationInfo.frameSize.width+"x"+durationInfo.frameSize.height;
      Logger.info("Found captured resolution: " + resolution);
      duration = durationInfo.durationMs;
      Logger.info("Found captured durationMS: " + duration);
      //fudge the frame rate.
      frameRate = 10;
      Logger.info("Fudging framerate to: " + frameRate);
    } else {
      Logger.info("No frames so stopping search");
      return false;
    }
    //save it back
    save();
    return true;
  }
    
  /**
   * Compares name, title, author, device, resolution, duration and audio format only, as hashCode
   * does. Frame rate, frame count, comment, marks and the host fields are ignored. The compared
   * string fields must be non-null.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CaptureDetails that = (CaptureDetails) o;

    if (duration != that.duration) return false;
    if (audioFormat != null ? !audioFormat.equals(that.audioFormat) : that.audioFormat != null) return false;
    if (!author.equals(that.author)) return false;
    if (!name.equals(that.name)) return false;
    if (!resolution.equals(that.resolution))
      return false;
    if (!device.equals(that.device)) return false;
    if (!title.equals(that.title)) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = name.hashCode();
    result = 29 * result + title.hashCode();
    result = 29 * result + author.hashCode();
    result = 29 * result + device.hashCode();
    result = 29 * result + resolution.hashCode();
    // Folds the 64-bit duration into an int by XORing its upper and lower halves.
    result = 29 * result + (int) (duration ^ (duration >>> 32));
    result = 29 * result + (audioFormat != null ? audioFormat.hashCode() : 0);
    return result;
  }
}
