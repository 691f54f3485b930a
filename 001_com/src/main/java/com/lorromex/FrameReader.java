package com.lorromex;

import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.List;

/**
 * Reads frames from file at a seekable position.
 */
public class FrameReader implements FrameSource, FrameReader2 {
    private String framesPath; // the basename for frames and index paths
    private SeekableBuffer buffer; // buffer we can seek on
    private DataInputStream dataIn; // stream we can seek on
    private FrameDecoder frameDecoder; // for converting byte[] into BI
    private TimedValue pendingFrame; // frame we already peeked at
    private long seekPos; // the originally requested seek position
    private Dimension frameSize; // frame dimensions
    private int fileVersion = 2; // frames file format version

    private long peekedPos = -1; // peeked at position due to format
    private boolean zeroStart;
    private boolean noSeek;
    private long lastJumpPos = -1; // last bad-frame jump target

    /**
     * Picks the version 2 file when it exists, otherwise the legacy file, without touching any
     * instance state.
     */
    private static File findFramesFile(String base) {
        File verFile = FileUtils.versionedFile(base, 2);
        if (verFile.exists()) return verFile;
        return FileUtils.legacyFile(base);
    }

    /**
     * Locates the appropriate file given the base path. Supports both versioned and unversioned files.
     *
     * @param base the base path
     * @return the File pointing to the video file with highest version number
     */
    private File resolveFramesFile(String base) {
        File verFile = FileUtils.versionedFile(base, 2);
        if (verFile.exists()) {
            return verFile;
        }
        Log.debug("Found older version of capture frames file.");
        fileVersion = 1;
        return FileUtils.legacyFile(base);
    }

    /**
     * Opens the frames file at the seek position given.
     *
     * @param framesName frames base name
     * @param pos        the to seek to position in ms
     */
    public FrameReader(String framesName, long pos) {
        this.framesPath = framesName;
        seekAndOpen(pos);
    }

    /**
     * Reads the 8-byte header (type, width, reserved, height), then positions the stream at pos in
     * ms. On a runtime failure the file stream is closed and the exception is rethrown.
     */
    private void seekAndOpen(long pos) {
        File inputFile = resolveFramesFile(framesPath);
        FileInputStream fin = null;
        short frameType = 0;

        try {
            try {
                fin = new FileInputStream(inputFile);
                DataInputStream din = new DataInputStream(fin);
                frameType = din.readShort();
                short frameWidth = din.readShort();
                din.readShort(); // reserved
                short frameHeight = din.readShort();
                frameSize = new Dimension(frameWidth, frameHeight);
                // The seekable buffer wraps the same stream just past the header, so every later
                // seek is made on it rather than on fin.
                buffer = new SeekableBuffer(fin, 1024 * 1024);
            } catch (Exception e) {
                Log.error(e);
                throw new RuntimeException("Failed to open file for frames with name: " + framesPath, e);
            }

            dataIn = new DataInputStream(buffer);
            // A frame type of 0 means plain frames, and any other value selects the compressed
            // decoder.
            frameDecoder = frameType == 0 ?
                    new PlainFrameDecoder(buffer) :
                    new CompressedFrameDecoder(buffer);

            if (pos > 0) {
                // keep originally requested position in case we're playing noSeek
                seekPos = pos;

                // handle normal seeking behavior
                pendingFrame = nextFrame(); // must peek at the first frame pos

                // read the first whole frame just to find it's position
                int firstFramePos = (int) pendingFrame.getTimestamp();

                // now use to get the i-frame position
                try {
                    // Each index entry covers five seconds. For example, pos 23000 with the first
                    // frame at 1000 gives relPos 22 and iPos 4. At exactly 20000 ms, relPos is 20
                    // and iPos drops from 4 to 3.
                    int relPos = (int) ((pos - firstFramePos) / 1000);
                    int iPos = relPos / 5;
                    if (relPos % 5 == 0) iPos--;

                    // An iPos of 0 or less skips the index, and the stream walks frames from the
                    // start.
                    if (iPos > 0 && FileUtils.indexFile(framesPath).exists()) {
                        // the i-frame at 0 is never used
                        FileInputStream indexStream = new FileInputStream(FileUtils.indexFile(framesPath));
                        // Entries are 8-byte longs, and entry 0 is the second interval, hence iPos
                        // - 1.
                        indexStream.getChannel().position((iPos - 1) * 8);
                        DataInputStream din = new DataInputStream(indexStream);
                        long iFramePos = din.readLong();
                        // A zero offset would seek back into the header, so it is ignored.
                        if (iFramePos > 0) {
                            buffer.seek(iFramePos);
                        } else {
                            Log.warn("Got Zero from details so not using it to seek!");
                        }
                        indexStream.close();
                    }
                } catch (EOFException eof) {
                    Log.debug("Failed to seek to iframe pos so walking over images for name: " + framesPath);
                } catch (IOException e) {
                    Log.error(e);
                    throw new RuntimeException("Failed to read frame details with name: " + framesPath, e);
                }

                // The returned frame always carries the requested pos, even when the nearest frame
                // is earlier.
                if (firstFramePos < pos) {
                    // is the first cached frame is less then where we seek to then read till we get to it
                    pendingFrame = seekTo(pos);
                } else if (firstFramePos > pos) {
                    // if there are no cached frames or the first frame at pos > pos then push pos to it
                    if (!noSeek) pendingFrame = pendingFrame.withTimestamp(pos);
                }
            } else {
                // zero starts get 0 even if frame is after
                if (!noSeek) zeroStart = true;
            }

        } catch (RuntimeException ex) {
            Log.error("Failed to reset to pos: " + pos + " so closing input stream on frames file: " + inputFile, ex);
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    Log.error("Failed to close input stream for frames after failure in reset!!!", e);
                }
            }
            throw ex;
        }
    }

    /**
     * @return the dimensions of the frames
     */
    public Dimension getFrameSize() {
        return frameSize;
    }

    /**
     * Peeks at the next timestamp.
     *
     * @return the next timestamp in milliseconds
     */
    public long peekPosition() {
        if (zeroStart) return 0;
        if (pendingFrame != null) {
            return pendingFrame.getTimestamp();
        }

        if (peekedPos != -1 && fileVersion != 1) return peekedPos;
        // Version 1 frames have no leading position, so the whole frame is read and kept as
        // pendingFrame.
        if (fileVersion == 1) {
            pendingFrame = nextFrame();
            if (pendingFrame != null) {
                peekedPos = pendingFrame.getTimestamp();
            } else peekedPos = -1;
        } else {
            try {
                peekedPos = dataIn.readLong();
            } catch (EOFException eof) {
                return -1;
            } catch (IOException e) {
                Log.error(e);
                throw new RuntimeException("Failed to peek next position.");
            }
        }
        return peekedPos;
    }

    /**
     * @return the next frame available or null if no more are available
     */
    public TimedValue nextFrame() {
        if (pendingFrame != null) {
            TimedValue frame = pendingFrame;
            pendingFrame = null;
            return frame;
        }

        long current = peekedPos;
        try {
            if (fileVersion != 1 && peekedPos == -1) {
                current = dataIn.readLong(); // use peeked pos if we have been calling peek()
            }
            peekedPos = -1;
            BufferedImage nextFrame = frameDecoder.readImage();
            long pos = dataIn.readLong();

            if (zeroStart) {
                pos = 0;
                zeroStart = false;
            }

            return new EmptyFrame(nextFrame, pos);
        } catch (EOFException e) {
            Log.debug("EOF for frames."); // this is fine...
        } catch (Exception e) {
            Log.error(e);
            // A bad first frame cannot be skipped, since the jump target would just be the same
            // file start.
            if (current == 0) throw new RuntimeException("Failed to read first frame.");
            if (current != -1) {
                Log.debug("Trying to jump over bad frame.  Bad frame pos: " + current);
                close();

                long ifi = 5000L; // i-frame interval in ms
                long jumpTo = (current - (current % ifi)) + ifi;
                // Landing on the same boundary twice means no progress, so it gives up.
                if (jumpTo == lastJumpPos) throw new RuntimeException("Failed to jump over bad frame.");
                lastJumpPos = jumpTo;
                seekAndOpen(jumpTo);
                if (pendingFrame != null) Log.debug("Frame pos after jumping over bad: " + pendingFrame.getTimestamp());
                // Recursion repeats this until a readable frame, EOF, or an unrecoverable error is
                // reached.
                return nextFrame();
            } else throw new RuntimeException("Failed to read next frame.");
        }
        return null;
    }

    /**
     * Same contract as nextFrame, but returns pixel strips. A pending frame becomes a single strip
     * covering the whole image.
     */
    public Frame2 nextFrameData() {
        if (pendingFrame != null) {
            BufferedImage pending = (BufferedImage) pendingFrame.getValue();
            long ts = pendingFrame.getTimestamp();
            pendingFrame = null;
            // This assumes pending frames are backed by int pixels.
            int[] buf = ((DataBufferInt) pending.getRaster().getDataBuffer()).getData();
            return new Frame2(ts, Collections.<PixelStrip>singletonList(new PixelStrip(0, buf.length, buf)), pending);
        }

        long current = peekedPos;
        try {
            if (fileVersion != 1 && peekedPos == -1) {
                current = dataIn.readLong(); // use peeked pos if we have been calling peek()
            }
            peekedPos = -1;
            List<PixelStrip> nextFrameData = frameDecoder.readStrips();
            long pos = dataIn.readLong();

            if (zeroStart) {
                pos = 0;
                zeroStart = false;
            }

            return new Frame2(pos, nextFrameData, frameDecoder.readCachedImage());
        } catch (EOFException e) {
            Log.debug("EOF for frames."); // this is fine...
        } catch (Exception e) {
            Log.error(e);
            if (current != -1) {
                Log.debug("Trying to jump over bad frame.  Bad frame pos: " + current);
                close();

                final long ifi = 5000L; // i-frame interval in ms
                long jumpTo = (current - (current % ifi)) + ifi;
                // Landing on the same boundary twice means no progress, so it gives up.
                if (jumpTo == lastJumpPos) throw new RuntimeException("Failed to jump over bad frame.");
                lastJumpPos = jumpTo;
                seekAndOpen(jumpTo);
                if (pendingFrame != null) Log.debug("Frame pos after jumping over bad: " + pendingFrame.getTimestamp());
                return nextFrameData();
            } else throw new RuntimeException("Failed to read next frame.");
        }
        return null;
    }

    /**
     * Closes any open streams.
     */
    public void close() {
        // buffer is not nulled, so calling close twice closes it again.
        try {
            if (frameDecoder != null) {
                frameDecoder.close();
            }
            frameDecoder = null;
            dataIn = null;
            pendingFrame = null;
            buffer.close();
        } catch (IOException ioe) {
            Log.error(ioe);
        }
    }

    /**
     * Removes all frames from the given position to the end of the file.
     *
     * @param recordingId frames base name
     * @param msPos       the position after which to truncate in ms
     * @throws java.io.IOException if failed to read file
     */
    public static void truncate(String recordingId, long msPos) throws IOException {
        if (!framesExist(recordingId)) {
            return;
        }

        FrameSetInfo info = readFrameInfo(recordingId);

        // Nothing needs removing when msPos lies past the end.
        if (info.duration < msPos) {
            Log.debug("Skipping frames truncate since duration is less than truncate position: " + info.duration + "<" + msPos);
            return;
        }

        FrameReader reader = new FrameReader(recordingId, msPos);
        long filePos = reader.buffer.position();
        TimedValue next = reader.nextFrame();
        // This throws NullPointerException if no frame exists at msPos.
        Log.debug("Truncating frames after this position: " + next.getTimestamp());
        reader.close();

        FileOutputStream fos = new FileOutputStream(findFramesFile(recordingId), true);
        FileChannel outChannel = fos.getChannel();
        outChannel.truncate(filePos);
        fos.close();

        if (FileUtils.indexFile(recordingId).exists()) {
            // now truncate the index file
            long iFilePos = (msPos / 1000) / 5;
            if (iFilePos > 0) iFilePos = iFilePos * 8;
            fos = new FileOutputStream(FileUtils.indexFile(recordingId), true);
            outChannel = fos.getChannel();
            outChannel.truncate(iFilePos);
            fos.close();
        }

        FrameMetadata.put(recordingId, "f", (int) (msPos / 1000));
    }

    /**
     * Seeks through the frames to the position given.
     *
     * @param pos the position in frames to seek to
     * @return the frame at the position
     */
    private TimedValue seekTo(long pos) {
        try {
            long curPos = pendingFrame.getTimestamp();
            BufferedImage img = (BufferedImage) pendingFrame.getValue();
            long took = System.currentTimeMillis();
            int numSeeks = 0;
            long nextPos = -1;
            long filePos = buffer.position();

            // now read/seek data forward until we get to the snapshot pos
            while (curPos < pos) {
                curPos = dataIn.readLong();
                // The next frame starts past pos, so the frame at filePos is the one to keep.
                if (curPos > pos) {
                    nextPos = curPos;
                    break;
                }
                filePos = buffer.position();

                frameDecoder.skip();
                curPos = dataIn.readLong();
                numSeeks++;
            }
            buffer.seek(filePos);

            // With no steps taken, the already decoded pending image is reused.
            if (numSeeks > 0) {
                img = frameDecoder.readImage(); // now read the frame we are keeping
                dataIn.readLong(); // always read position
            } else img = (BufferedImage) pendingFrame.getValue();

            // log at debug level
            Log.debug("Frame reset seeked: " + pos + " Found: " + curPos + " Next: " + nextPos + " NumSeeks: " + numSeeks + " Took: " + (System.currentTimeMillis() - took) + "ms");
            return new EmptyFrame(img, pos);
        } catch (EOFException eof) {
            Log.debug("Seeking beyond current frames so returning null for seek: " + pos);
        } catch (Exception e) {
            throw new RuntimeException("Failed to seek to position: " + pos, e);
        }
        return null;
    }

    /**
     * @param frameId the base name for frame files
     * @return true if video frames with this id exist on disk
     */
    public static boolean framesExist(String frameId) {
        return findFramesFile(frameId).exists();
    }

    /**
     * Figures out the total duration for a set of frames and returns the {@see FrameSetInfo} instance.
     *
     * @param id frame base name
     * @return frameset information
     */
    public static FrameSetInfo readFrameInfo(String id) {
        FrameSetInfo details = new FrameSetInfo();
        details.duration = 0;
        details.frameSize = new Dimension(0, 0);

        try {
            try {
                FrameReader reader = new FrameReader(id, 0);
                try {
                    details.frameSize = reader.getFrameSize();
                    Log.debug(id + " - Found frame size: " + details.frameSize);

                    // read the duration
                    reader.buffer.seek(reader.buffer.length() - 8); // last 8 bytes of the file
                    details.duration = reader.dataIn.readLong();
                    Log.debug(id + " - Found duration: " + details.duration);
                } finally {
                    reader.close();
                }
            } catch (Exception ex) {
                Log.debug("Failed to create reader for name so assuming this recording is bad: " + id);
                Log.error(ex);
                return details;
            }

            // The index length gives the last i-frame in seconds. For example, 48 bytes gives 6
            // entries, which is 30 s.
            int lastIFrame = (int) (FileUtils.indexFile(id).length() / 8) * 5;
            int estDuration = (int) (details.duration / 1000);
            int calcedLastIFrame = estDuration - (estDuration % 5);

            // A zero duration or more than 5 s of disagreement means the tail is suspect, so the
            // file is scanned instead.
            if (details.duration == 0 || Math.abs(calcedLastIFrame - lastIFrame) > 5) {
                Log.warn(id + " - Duration doesn't look right: " + details.duration + " (last iframe: " + lastIFrame + " should be: " + calcedLastIFrame + ")");
                // must read through the whole file to find it...

                FrameReader fr = new FrameReader(id, 0);
                try {
                    fr.frameDecoder.begin();
                    TimedValue frame = fr.nextFrame();
                    if (frame == null) {
                        Log.debug("Failed to get frame while looking for last one so can't find details for: " + id);
                        return details;
                    }
                    details.duration = frame.getTimestamp();

                    while (fr.buffer.available() > 0) {
                        try {
                            if (fr.fileVersion != 1) {
                                fr.dataIn.readLong(); // read pos
                            }

                            fr.frameDecoder.skip();
                            long potentialDuration = fr.dataIn.readLong();

                            // only reset the duration if this looks like the next position...
                            if (potentialDuration > 0 && potentialDuration - details.duration <= 10 * 1000) {
                                details.duration = potentialDuration;
                            } else {
                                Log.warn("Stopping search for duration since we got what looks to be a bogus read: "
                                        + potentialDuration + " (last duration read: " + details.duration + ")");
                                return details;
                            }
                        } catch (EOFException eof) {
                            break;
                        }
                    }
                } finally {
                    fr.close();
                }
            }
        } catch (Exception ex) {
            Log.debug("Failed to find duration for frames");
            Log.error(ex);
        }

        return details;
    }        

}
