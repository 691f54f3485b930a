/*
 * Reads a recorded frame file back as timed images. The file starts with four shorts (frame type,
 * width, one more short, height); each frame follows as decoder data with a long after it that
 * becomes its time, and version 2 files put a long before it too, which nextTimeMS reports as the
 * coming frame's time. A companion frame-data file of 8-byte offsets, one per 5 seconds, lets
 * reset jump near a target before seekFrame walks the rest. nextTimeMS peeks while nextFrame and
 * getBuffer consume, all sharing pendingFrame, nextPos and atStart as look-ahead state.
 */
package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FrameFileReader implements FrameSource, PlaybackSource {
    private long seekPos;
    private String path;
    private DataInputStream dataIn;
    /**
     * Frame decoded ahead of time by reset or nextTimeMS; nextFrame and getBuffer hand it out and
     * clear it before touching the stream.
     */
    private TimedFrame pendingFrame;
    private Dimension frameSize;
    private BufferedFileInputStream frameBuffer;
    private FrameSource4 frameDecoder;
    /**
     * 2 when the indexed temp file exists, 1 when falling back to the primary file; version 1
     * frames have no leading long.
     */
    private int fileVersion;
    /**
     * Leading long already read by nextTimeMS, or -1 when none; the readers use it instead of
     * reading that long again.
     */
    private long nextPos;
    /**
     * Set when opened at the start; the first frame consumed then gets time 0 and clears it, and
     * until then nextTimeMS reports 0.
     */
    private boolean atStart;
    private boolean ended;
    /**
     * Boundary chosen by the last bad-frame jump; choosing the same one again throws instead of
     * looping forever.
     */
    private long lastJumpPos;
    
    public static long getLastModified(String name) {
        return resolveFile(name).lastModified();
    }

    /**
     * Prefers the indexed temp file and otherwise returns the primary file whether or not it
     * exists, so exists and getLastModified share this choice.
     */
    private static File resolveFile(String name) {
        File file = TempDirectory.indexedTmpFile(name, 2);
        if (file.exists()) {
            return file;
        } else {
            return TempDirectory.getPrimaryFile(name);
        }
    }
    
    /**
     * Same lookup as resolveFile, but the fallback marks this reader as version 1.
     */
    private File openFrameFile(String fileName) {
        File file = TempDirectory.indexedTmpFile(fileName, 2);
        if (file.exists()) {
            return file;
        } else {
            Logger.info("Found older version of capture frames file.");
            this.fileVersion = 1;
            return TempDirectory.getPrimaryFile(fileName);
        }
    }
    
    public FrameFileReader(String path, long seekTo) {
        this.fileVersion     = 2;
        this.nextPos         = -1;
        this.lastJumpPos     = -1L;
        this.path            = path;
        reset(seekTo);
    }
    
    /**
     * Opens the file anew, reads the header, picks a decoder, and for a positive seekTo decodes
     * the first frame and moves to the target; any runtime failure closes the raw stream opened
     * here before rethrowing.
     */
    private void reset(long seekTo) {
        File fl = openFrameFile(path);
        FileInputStream in = null;
        int delay = 0;
        try {
            short frameType;
            try {
                in = new FileInputStream(fl);
                DataInputStream dis = new DataInputStream(in);
                frameType = dis.readShort();
                short w = dis.readShort();
                short reserved = dis.readShort();
                short h = dis.readShort();
                this.frameSize = new Dimension(w, h);
                this.frameBuffer = new BufferedFileInputStream(in, 1048576);
            } catch (Exception ex) {
                Logger.logException(ex);
                throw new RuntimeException("Failed to open file for frames with name: " + path, ex);
            }
            this.dataIn = new DataInputStream(frameBuffer);
            // Type 0 selects ImageFrameReader, any other type ImageStreamReader; both read from
            // the same buffered stream as dataIn, so their reads interleave with the time longs.
            this.frameDecoder = frameType == 0 ? new ImageFrameReader(frameBuffer) : new ImageStreamReader(frameBuffer);
            if (seekTo > 0) {
                seekPos = seekTo;
                // The first frame is decoded even when seeking, and its time becomes the base for
                // the jump count.
                this.pendingFrame = nextFrame();
                int max = (int)this.pendingFrame.getPosition();
                try {
                    // Whole 5-second blocks from the first frame to the target, less one on an
                    // exact multiple: first frame at 0 and target 23000 ms give 4 jumps and read
                    // the entry at byte 24; target 20000 gives 3 and byte 16.
                    int jumps = (int) ((seekTo - max) / 1000) / 5;
                    if ((int) ((seekTo - max) / 1000) % 5 == 0) {
                        jumps--;
                    }
                    if (jumps > 0 && TempDirectory.frameDataFile(path).exists()) {
                        FileInputStream frameDetails = new FileInputStream(TempDirectory.frameDataFile(path));
                        frameDetails.getChannel().position((jumps - 1) * 8);
                        DataInputStream details = new DataInputStream(frameDetails);
                        long framepos = details.readLong();
                        // An entry of 0 is not used, leaving the stream just after the first
                        // frame.
                        if (framepos > 0) {
                            this.frameBuffer.seek(framepos);
                        } else {
                            Logger.warn("Got Zero from details so not using it to seek!");
                        }
                        frameDetails.close();
                    }
                } catch (EOFException ignore) {
                    Logger.info("Failed to seek to iframe pos so walking over images for name: " + path);
                } catch (IOException e2) {
                    Logger.logException(e2);
                    throw new RuntimeException("Failed to read frame details with name: " + path, e2);
                }
                // A first frame before the target is walked forward by seekFrame; one after it is
                // kept but stamped with the target time.
                if (max < seekTo) {
                    this.pendingFrame = seekFrame(seekTo);
                } else if (max > seekTo && !this.ended) {
                    this.pendingFrame = this.pendingFrame.withPosition(seekTo);
                }
            } else if (!ended) {
                this.atStart = true;
            }
        } catch (RuntimeException ex) {
            Logger.error("Failed to reset to pos: " + seekTo + " so closing input stream on frames file: " + fl, ex);
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception exc) {
                    Logger.error("Failed to close input stream for frames after failure in reset!!!", exc);
                }
            }
            throw ex;
        }
    }

    @Override
    public Dimension getSize() {
        return this.frameSize;
    }

    /**
     * Peeks without consuming: 0 while atStart, then a pending frame's time, then a leading long
     * already read. A version 1 file has no leading long, so a whole frame is decoded into
     * pendingFrame to learn its time; otherwise the leading long is read now and kept in nextPos.
     * End of file gives -1.
     */
    @Override
    public long nextTimeMS() {
        if (this.atStart) {
            return 0;
        } else if (this.pendingFrame != null) {
            return this.pendingFrame.getPosition();
        } else if (nextPos != -1 && fileVersion != 1) {
            return nextPos;
        } else if (fileVersion == 1) {
            this.pendingFrame = nextFrame();
            long retVal = -1;
            if (this.pendingFrame != null) {
                retVal = this.pendingFrame.getPosition();
                this.nextPos = retVal;
            }
            return retVal;
        }
        try {
            this.nextPos = dataIn.readLong();
            return this.nextPos;
        } catch (EOFException ignore) {
            return -1;
        } catch (IOException ex) {
            Logger.logException(ex);
            throw new RuntimeException("Failed to peek next position.");
        }
    }

    @Override
    public TimedFrame nextFrame() {
        if (this.pendingFrame != null) {
            TimedFrame next = this.pendingFrame;
            this.pendingFrame = null;
            return next;
        }
        // framepos keeps this frame's leading long for the error path: 0 means the first frame
        // failed and -1 means no time is known, and both give up.
        long framepos = this.nextPos;
        try {
            if (fileVersion != 1 && this.nextPos == -1) {
                framepos = dataIn.readLong();
            }
            this.nextPos = -1;
            BufferedImage frame = this.frameDecoder.grabImage();
            long where = this.dataIn.readLong();
            if (this.atStart) {
                where = 0;
                this.atStart = false;
            }
            return new ImageFrame(frame, where);
        } catch (EOFException ignore) {
            Logger.info("EOF for frames.");
            return null;
        } catch (Exception e) {
            Logger.logException(e);
            if (framepos == 0) {
                throw new RuntimeException("Failed to read first frame.");
            } else if (framepos == -1) {
                throw new RuntimeException("Failed to read next frame.");
            } else {
                Logger.info("Trying to jump over bad frame.  Bad frame pos: " + framepos);
                // close drops the decoder and stream, and reset then reopens the file from the
                // header.
                close();
                long ltg = 5000L;
                long lastREAd = framepos;
                // Next 5-second boundary after the bad frame: at 12345 ms, 12345 - 2345 + 5000 =
                // 15000, where reset reopens and seeks.
                long toGoto = lastREAd - framepos % ltg + ltg;
                if (toGoto == lastJumpPos) {
                    throw new RuntimeException("Failed to jump over bad frame.");
                }
                lastJumpPos = toGoto;
                reset(toGoto);
                if (pendingFrame != null) {
                    Logger.info("Frame pos after jumping over bad: " + pendingFrame.getPosition());
                }
                // Recursing returns the frame reset left pending, or reads on from the stream when
                // there is none.
                return nextFrame();
            }
        }
    }

    /**
     * Consuming counterpart of nextFrame that returns the decoder's pending buffer slices with its
     * last image; a pending frame is instead wrapped as one slice over all its pixels, which needs
     * an int-backed image for the cast to succeed. Unlike nextFrame, a failing frame at time 0 is
     * also jumped over, to 5000.
     */
    @Override
    public FrameEntry getBuffer() {
        if (this.pendingFrame != null) {
            BufferedImage frameBI = (BufferedImage) this.pendingFrame.getImage();
            long frametime = this.pendingFrame.getPosition();
            this.pendingFrame = null;
            int[] data = ((DataBufferInt)frameBI.getRaster().getDataBuffer()).getData();
            return new FrameEntry(frametime, Collections.singletonList(new BufferSlice(0, data.length, data)), frameBI);
        }
        long framepos = nextPos;
        try {
            if (fileVersion != 1 && nextPos == -1) {
                framepos = dataIn.readLong();
            }
            nextPos = -1;
            List<BufferSlice> pendingEntries = frameDecoder.getPendingFrames();
            long frametime = dataIn.readLong();
            if (atStart) {
                frametime = 0;
                atStart = false;
            }
            return new FrameEntry(frametime, pendingEntries, frameDecoder.getLastImage());
        } catch (EOFException ignore) {
            Logger.info("EOF for frames.");
            return null;
        } catch (Exception e) {
            Logger.logException(e);
            if (framepos == -1) {
                throw new RuntimeException("Failed to read next frame.");
            } else {
                Logger.info("Trying to jump over bad frame.  Bad frame pos: " + framepos);
                close();
                long interval = 5000L;
                // Same 5-second jump as nextFrame, with the same repeat guard so landing on the
                // same boundary twice gives up rather than recurse forever.
                long timeToJumpTo = framepos - framepos % interval + interval;
                if (timeToJumpTo == lastJumpPos) {
                    throw new RuntimeException("Failed to jump over bad frame.");
                }
                lastJumpPos = timeToJumpTo;
                reset(timeToJumpTo);
                if (pendingFrame != null) {
                    Logger.info("Frame pos after jumping over bad: " + pendingFrame.getPosition());
                }
                return getBuffer();
            }
        }
    }

    /**
     * After close, dataIn and the decoder are null, so reading again needs reset, as the bad-frame
     * paths do.
     */
    @Override
    public void close() {
        try {
            if (this.frameDecoder != null) {
                this.frameDecoder.close();
            }
            this.frameDecoder = null;
            this.dataIn = null;
            this.pendingFrame = null;
            this.frameBuffer.close();
        }
        catch (IOException ex) {
            Logger.logException(ex);
        }
    }
    
    /**
     * Cuts a recording back to pos. A reader seeked to pos gives the stream offset reached there,
     * and the frame file is truncated to it; the frame-data file keeps one entry per whole 5
     * seconds, and RateData trims its f data to whole seconds. Nothing changes when no file exists
     * or the recorded duration is below pos.
     */
    public static void truncate(String name, long pos) throws IOException {
        if (!exists(name)) {
            return;
        }
        long duration = readDetails(name).durationMs;
        if (duration < pos) {
            Logger.info("Skipping frames truncate since duration is less than truncate position: " + duration + "<" + pos);
            return;
        }
        FrameFileReader ffsr = new FrameFileReader(name, pos);
        // The offset is taken right after seeking, before nextFrame hands out the seeked frame
        // just for the log.
        long framePos = ffsr.frameBuffer.getPosition();
        TimedFrame frame = ffsr.nextFrame();
        Logger.info("Truncating frames after this position: " + frame.getPosition());
        ffsr.close();
        FileOutputStream out = new FileOutputStream(resolveFile(name), true);
        out.getChannel().truncate(framePos);
        out.close();
        if (TempDirectory.frameDataFile(name).exists()) {
            // pos 23000 ms keeps 4 entries, cutting the file to 32 bytes; any pos under 5000 ms
            // empties it.
            long position = pos / 1000 / 5;
            if (position > 0) {
                position *= 8;
            }
            FileOutputStream framedetaout = new FileOutputStream(TempDirectory.frameDataFile(name), true);
            framedetaout.getChannel().truncate(position);
            framedetaout.close();
        }
        RateData.truncateFile(name, "f", (int) (pos / 1000));
    }
    
    /**
     * Walks forward without decoding: each step reads a frame's leading time, stops if it is past
     * target, otherwise remembers the offset just after that long, lets the decoder's flush pass
     * the image and reads the trailing time. It then seeks back and decodes only the last frame
     * passed, or reuses the pending image if none was, and stamps the result with target itself;
     * EOF returns null.
     */
    private TimedFrame seekFrame(long target) {
        try {
            long pos = this.pendingFrame.getPosition();
            BufferedImage image = (BufferedImage) this.pendingFrame.getImage();
            long b4time = System.currentTimeMillis();
            int frameNum = 0;
            long nextPos = -1;
            long filePos = this.frameBuffer.getPosition();
            while (pos < target) {
                nextPos = this.dataIn.readLong();
                if (nextPos > target) {
                    break;
                }
                filePos = this.frameBuffer.getPosition();
                this.frameDecoder.flush();
                pos = this.dataIn.readLong();
                frameNum++;
            }
            this.frameBuffer.seek(filePos);
            BufferedImage retVal;
            if (frameNum > 0) {
            	retVal = this.frameDecoder.grabImage();
                this.dataIn.readLong();
            } else {
            	retVal = (BufferedImage) this.pendingFrame.getImage();
            }
            return new ImageFrame(retVal, target);
        } catch (EOFException ignore) {
            Logger.info("Seeking beyond current frames so returning null for seek: " + target);
            return null;
        } catch (Exception ex) {
            throw new RuntimeException("Failed to seek to position: " + target, ex);
        }
    }
    
    public static boolean exists(String name) {
        return resolveFile(name).exists();
    }

    /**
     * Returns frame size and duration, staying at 0x0 and 0 if the file can't be opened. The
     * duration comes from the last 8 bytes, the final frame's trailing time, and is checked
     * against the frame-data file at 5 seconds per entry; if they differ by more than 5 seconds,
     * or the duration is 0, the frames are walked instead.
     */
    public static DurationInfo readDetails(String path) {
        DurationInfo details = new DurationInfo();
        details.durationMs = 0;
        details.frameSize = new Dimension(0, 0);
        try {
            try {
                FrameFileReader indexedFrameSource = new FrameFileReader(path, 0L);
                try {
                    details.frameSize = indexedFrameSource.getSize();
                    Logger.info(path + " - Found frame size: " + details.frameSize);
                    indexedFrameSource.frameBuffer.seek(indexedFrameSource.frameBuffer.getLength() - 8);
                    details.durationMs = indexedFrameSource.dataIn.readLong();
                    Logger.info(path + " - Found duration: " + details.durationMs);
                } finally {
                    indexedFrameSource.close();
                }
            } catch (Exception ex) {
                Logger.info("Failed to create reader for name so assuming this recording is bad: " + path);
                Logger.logException(ex);
                return details;
            }
            int lengthFromFile = (int) (TempDirectory.frameDataFile(path).length() / 8) * 5;
            // A 48-byte frame-data file gives 6 entries, 30 s; a duration of 34500 ms rounds down
            // to 30 s and agrees, while 42000 gives 40 s and forces the walk.
            int lengthFromLastKey = (int) (details.durationMs / 1000) - (int) (details.durationMs / 1000) % 5;
            if (details.durationMs == 0 || Math.abs(lengthFromLastKey - lengthFromFile) > 5) {
                Logger.warn(path + " - Duration doesn't look right: " + details.durationMs + " (last iframe: "
                        + lengthFromFile + " should be: " + lengthFromLastKey + ")");
                FrameFileReader indexedFrameSource = new FrameFileReader(path, 0L);
                try {
                    indexedFrameSource.frameDecoder.reset();
                    TimedFrame frame = indexedFrameSource.nextFrame();
                    if (frame == null) {
                        Logger.info("Failed to get frame while looking for last one so can't find details for: " + path);
                        return details;
                    }
                    details.durationMs = frame.getPosition();
                    // Each step skips one image with flush and keeps its trailing time as the
                    // duration, but a time that is not positive or jumps over 10 s past the last
                    // counts as a bad read and ends the walk, as does EOF.
                    while (indexedFrameSource.frameBuffer.available() > 0) {
                        try {
                            if (indexedFrameSource.fileVersion != 1) {
                                indexedFrameSource.dataIn.readLong();
                            }
                            indexedFrameSource.frameDecoder.flush();
                            long pos = indexedFrameSource.dataIn.readLong();
                            if (pos > 0 && pos - details.durationMs <= 10000) {
                                details.durationMs = pos;
                            }
                            else {
                                Logger.warn("Stopping search for duration since we got what looks to be a bogus read: " + pos + " (last duration read: " + details.durationMs + ")");
                                return details;
                            }
                        } catch (EOFException eofe) {
                            return details;
                        }
                    }
                    return details;
                } finally {
                    indexedFrameSource.close();
                }
            }
            return details;
        }
        catch (Exception ex2) {
            Logger.info("Failed to find duration for frames");
            Logger.logException(ex2);
            return details;
        }
    }
}
