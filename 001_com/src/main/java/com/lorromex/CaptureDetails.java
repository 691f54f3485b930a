/*
 * Holds a capture's metadata and stores it in a details file as a fixed sequence of data stream
 * fields. The loading constructor reads that file or, failing that, rebuilds title, resolution,
 * duration and audio format from the frames and audio files and saves a new details file. It then
 * replaces the resolution with the frames file's frame size when that can be read. isValid builds
 * such an instance and also opens a frame reader and tries one frame. Trailing groups are read
 * only while bytes remain, so shorter files still load.
 */
package com.lorromex;

import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;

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

/**
 * This represents all the high-level details about a captured screencast.
 */
public class CaptureDetails {

    /**
     * Identifies the capture; FileUtils derives the details and frames file paths from it.
     */
    private String name;
    private String title;
    private String category;
    private String label;

    /**
     * Stored as "WIDTHxHEIGHT", e.g. "1024x768", which getDimension parses back.
     */
    private String resolution;
    private long durationMS;

    private AudioFormat audioFormat;    // May be null if no audio.

    /**
     * Frame number to description; the TreeMap makes save write marks in ascending frame order.
     */
    private java.util.Map frameMarks = new TreeMap();
    /**
     * Zero means not set; getFrameRate then reports 10.
     */
    private int frameRate;
    private int stride;
    private String comment;
    private String tagline;
    private String author;
    private String copyright;
    private String license;

    /**
     * Returns false if details cannot be loaded (logging unless the file is simply missing) or no
     * frame reader can be opened; a failure while reading the first frame still counts as valid.
     */
    public static boolean isValid(String aName) {
        try {
            new CaptureDetails(aName);
        } catch (Exception e) {
            if (!(e instanceof FileNotFoundException)) {
                Log.error("Invalid name since capture details can't be loaded for it: " + aName, e);
            }
            return false;
        }

        try {
            FrameReader reader = new FrameReader(aName, 0);
            try {
                reader.nextFrame();
            } catch (Exception e) {
                // Still valid; the reader is closed below.
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.error("Invalid name since can't read a single frame for name: " + aName, e);
            return false;
        }

        return true;
    }

    public CaptureDetails(String aName) throws FileNotFoundException {
        name = aName;

        // Loading is tried first, recovery from frames only if that fails, and the exception is
        // thrown only when both fail.
        if(!(FileUtils.detailsFile(aName).exists() && load()) && !recoverFromFrames()) {
           throw new java.io.FileNotFoundException("No details for name: " + aName);
        }

        // Verify that the capture details matches the frames file - otherwise they'll queue up the wrong resolution!
        verifyResolution();
    }

    /**
     * Verify that the capture details matches the frames file - otherwise they'll queue up the wrong resolution!
     */
    private void
    verifyResolution() {
        try {
            FrameReader reader = new FrameReader(name, 0);
            try {
                // oldres is kept to detect and log a mismatch; the frames file's size always wins.
                String oldres = resolution;
                setResolution(reader.getFrameSize());
                if (!resolution.equals(oldres)) {
                    Log.warn("Resetting capture details resolution since its different than frames file: " +
                            oldres + " != " + resolution + " name: " + name);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Don't fail if the frame details can't be looked up.
            Log.warn("Failed to look up frame details to check the capture details resolution for name: " + name);
        }
    }
    /**
     * Builds details in memory only; nothing is read or written until save is called, and frame
     * marks start empty.
     */
    public CaptureDetails(String aName, String aTitle, String aCategory, String aLabel,
                    long aDurationMS, String aRes, AudioFormat anAudioFormat, int framerate, int stride,
                    String comment) {
        name = aName;
        title = aTitle;
        category = aCategory;
        label = aLabel;
        resolution = aRes;
        durationMS = aDurationMS;
        audioFormat = anAudioFormat;
        frameRate = framerate;
        this.stride = stride;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public long getDurationMS() {
        return durationMS;
    }

    public void
    setDurationMS(long durationMS) {
        this.durationMS = durationMS;
    }

    public void
    setResolution(Dimension rz) {
        // Casts to int, so a 1024.0 by 768.0 dimension becomes "1024x768".
        resolution = String.format("%dx%d", (int)rz.getWidth(), (int)rz.getHeight());
    }

    public Dimension getDimension() {
        // Splits at the first 'x': "1024x768" gives ix 4, width 1024, height 768.
        int ix = resolution.indexOf('x');
        int rw = Integer.valueOf(resolution.substring(0, ix));
        int rh = Integer.valueOf(resolution.substring(ix+1));
        return new Dimension(rw,rh);
    }

    public int getFrameRate() {
        // Falls back to 10 fps when the stored rate is zero or negative.
        return frameRate > 0 ? frameRate : 10;
    }

    public int getStride() {
        return stride;
    }

    public String getComment() {
        return comment;
    }

    public void save() {
        File f = FileUtils.detailsFile(name);
        try {
            // Any existing file is deleted first so the new content fully replaces it.
            if (f.exists()) f.delete();
            FileOutputStream fos = new FileOutputStream(f);
            DataOutputStream dos = new DataOutputStream(fos);
            // This field order must match load exactly; the trailing strings are always written,
            // with null written as an empty string.
            dos.writeUTF(title);
            dos.writeUTF(category);
            dos.writeUTF(label);
            dos.writeUTF(resolution);
            dos.writeLong(durationMS);
            dos.writeBoolean(audioFormat != null);
            if (audioFormat != null) {
                AudioFormatUtils.writeFormat(dos, audioFormat);
            }
            // A count precedes the pairs so load knows how many to read.
            dos.writeInt(frameMarks.size());
            for (Iterator iter = frameMarks.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                dos.writeInt(((Integer) entry.getKey()).intValue());
                dos.writeUTF((String) entry.getValue());
            }
            dos.writeInt(frameRate);
            dos.writeInt(stride);
            dos.writeUTF(comment != null ? comment : "");
            dos.writeUTF(tagline != null ? tagline : "");
            dos.writeUTF(author != null ? author : "");
            dos.writeUTF(copyright != null ? copyright : "");
            dos.writeUTF(license != null ? license : "");
            dos.flush();
            fos.flush();
            fos.close();
        } catch (IOException ioe) {
            // IOException is rethrown unchecked, so save callers get a RuntimeException naming the
            // file.
            throw new RuntimeException("Failed to write out capture details file: " + f, ioe);
        }
    }

    private boolean load() {
        File f = FileUtils.detailsFile(name);
        if (!f.exists()) {
            Log.info("No details for name: " + name);
            return false;
        }
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(f);
            DataInputStream dis = new DataInputStream(fis);
            title = dis.readUTF();
            category = dis.readUTF();
            label = dis.readUTF();
            resolution = dis.readUTF();
            durationMS = dis.readLong();
            // A boolean flag precedes the audio format, matching save, so a capture without audio
            // stores no format.
            if (dis.readBoolean()) {
                audioFormat = AudioFormatUtils.readFormat(dis);
            }

            // An EOF inside the marks is tolerated and the marks read so far are kept.
            try {
                int ct = dis.readInt();
                for (int i = 0; i < ct; ++i) {
                    int frameNo = dis.readInt();
                    String desc = dis.readUTF();
                    frameMarks.put(frameNo, desc);
                }
            } catch (EOFException eofe) {
                // The file may end before the frame marks.
                Log.info("Failed to read in framemarks.");
            }

            // Each trailing group is read only while bytes remain, so a file that ends after any
            // group loads with defaults for the rest.
            if (dis.available() > 0) {
                frameRate = dis.readInt();
                stride = dis.readInt();
                comment = dis.readUTF();
                // Empty strings are turned back into null, undoing what save writes for null.
                if (comment.length() == 0) comment = null;
            }

            if (dis.available() > 0) {
                tagline = dis.readUTF();
                if (tagline.length() == 0) tagline = null;
                author = dis.readUTF();
                if (author.length() == 0) author = null;
            }

            if (dis.available() > 0) {
                copyright = dis.readUTF();
                if (copyright.length() == 0) copyright = null;
            }

            if (dis.available() > 0) {
                license = dis.readUTF();
                if (license.length() == 0) license = null;
            }

            fis.close();
            return true;
        } catch (IOException ioe) {
          Log.exception(ioe);
          return false;
        }
    }

    /**
     * Rebuilds details with default title and empty category and label; the audio format is looked
     * up before the frames check, so it may be set even when false is returned.
     */
    private boolean
    recoverFromFrames() {
        Log.info("Trying to finding capture details from other tmp files.");
        this.title = "My Screencast";
        this.category = "";
        this.label = "";

        audioFormat = AudioFileReader.readFormat(name);
        if (audioFormat != null) {
            Log.info("Found captured audio format: " + audioFormat);
        }

        File framesFile = FileUtils.framesFile(name);
        if (!framesFile.exists()) {
            Log.info("No frames so stopping search");
            return false;
        }
        FrameSetInfo info = FrameReader.readFrameInfo(name);
        resolution = info.frameSize.width + "x" + info.frameSize.height;
        Log.info("Found captured resolution: " + resolution);
        this.durationMS = info.durationMS;
        Log.info("Found captured durationMS: " + this.durationMS);
        // The frames info gives no rate here, so 10 fps is assumed.
        this.frameRate = 10;
        Log.info("Fudging framerate to: " + this.frameRate);
        // Saving means the next load of this name finds a details file instead of recovering
        // again.
        this.save();
        return true;
    }


    /**
     * Compares only name, title, category, label, resolution, duration and audio format; frame
     * marks, rates and text fields are ignored, matching hashCode.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final CaptureDetails details = (CaptureDetails) o;

        if (durationMS != details.durationMS) return false;
        // audioFormat may be null, so it is compared null-safely here and in hashCode.
        if (audioFormat != null ? !audioFormat.equals(details.audioFormat) : details.audioFormat != null) return false;
        if (!category.equals(details.category)) return false;
        if (!name.equals(details.name)) return false;
        if (!resolution.equals(details.resolution)) return false;
        if (!label.equals(details.label)) return false;
        if (!title.equals(details.title)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = name.hashCode();
        result = 29 * result + title.hashCode();
        result = 29 * result + category.hashCode();
        result = 29 * result + label.hashCode();
        result = 29 * result + resolution.hashCode();
        // Folds the long into an int by XORing its high and low 32 bits.
        result = 29 * result + (int) (durationMS ^ (durationMS >>> 32));
        result = 29 * result + (audioFormat != null ? audioFormat.hashCode() : 0);
        return result;
    }
}
