package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the mouse file written by MouseEventWriter: CapturedFrame records in time order. Opened
 * at startMs, the first frame returned is the last one at or before startMs. A capture whose
 * cursor was drawn into its frames has no mouse file: it reads as no frames.
 */
public class VideoFileUtils implements FrameSource {
    private DataInputStream in;
    private TimedFrame pending;
    private TimedFrame after;

    public VideoFileUtils(String basePath, long startMs) {
        if (!exists(basePath)) return;
        try {
            in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(TempDirectory.mouseFile(basePath).toPath())));
        } catch (IOException e) {
            throw new RuntimeException("Failed to open mouse file: " + basePath, e);
        }
        pending = read();
        if (startMs > 0) {
            while (pending != null && (after = read()) != null && after.getPosition() <= startMs) {
                pending = after;
                after = null;
            }
        }
    }

    public long nextTimeMS() {
        return pending == null ? -1 : pending.getPosition();
    }

    public TimedFrame nextFrame() {
        TimedFrame next = pending;
        pending = after != null ? after : read();
        after = null;
        return next;
    }

    public void close() {
        pending = after = null;
    }

    private TimedFrame read() {
        if (in == null) return null;
        try {
            return new CapturedFrame(in);
        } catch (EOFException e) {
            in = null;
            return null;
        } catch (IOException e) {
            Logger.error(e);
            in = null;
            return null;
        }
    }

    public static boolean exists(String basePath) {
        return TempDirectory.mouseFile(basePath).exists();
    }

    /**
     * Cuts the mouse file, its key positions and rate data so nothing after pos remains.
     */
    public static void truncate(String basePath, long pos) throws IOException {
        File f = TempDirectory.mouseFile(basePath);
        byte[] data = Files.readAllBytes(f.toPath());
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        long keep = 0;
        try {
            while (new CapturedFrame(in).getPosition() <= pos) {
                keep = data.length - bytes.available();
            }
        } catch (EOFException e) {
            keep = data.length;
        }
        Logger.info("Truncating mouse file after: " + pos + " (bytes: " + keep + " of " + data.length + ")");
        FileOutputStream out = new FileOutputStream(f, true);
        out.getChannel().truncate(keep);
        out.close();
        KeyPositionFile.truncateAfter(basePath, "m", pos);
        RateData.truncateFile(basePath, "m", (int) (pos / 1000));
    }
}
