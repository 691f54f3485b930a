/*
 * Keeps, for each movie instance and key name, a file of byte positions sampled every rate
 * seconds. The file holds a 4-byte int rate, then one 8-byte long per slot, where slot k (counting
 * from 1) holds the position for second k times rate. The static methods read or shorten an
 * existing file. An instance appends to it, resuming from the stored rate, slot count and last
 * position when the file already has data. isKeyTime tells a writer when to call recordKey, which
 * pads skipped slots with the previous position.
 */
package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class KeyPositionFile {
    File file;

    FileOutputStream appendStream;
    DataOutputStream dataStream;
    String keyName;
    int rate;
    /**
     * Second covered by the newest slot; each written slot adds rate to it.
     */
    int lastSecond;
    /**
     * Position in the newest slot, reused to fill skipped slots.
     */
    long lastPosition = 0L;

    /**
     * Returns the number of seconds covered by the key positions in a key point file,
     * or -1 if the file is missing or empty.
     */
    public static int readKeyRate(String movieInstanceID, String keyName) {
        final File f = TempDirectory.keyPointFile(movieInstanceID, keyName);

        if (!f.exists() || f.length() == 0) {
            return -1;
        }

        try {
            FileInputStream str = new FileInputStream(f);

            try {
                DataInputStream dataStream = new DataInputStream(str);
                int rate = dataStream.readInt();
                // Slot count comes from the bytes after the header; a 44-byte file holds 5 slots,
                // so a rate of 5 gives 25 seconds.
                int rows = (int)((f.length() - 4) / 8);

                return rows * rate;
            }
            finally {
                str.close();
            }
        } catch (IOException e) {
            Logger.error(e);
            throw new RuntimeException("Failed to read key position details in file: " + f, e);
        }
    }

    /**
     * Returns the position in the newest slot strictly before second sec. While the value read is
     * 0 and sec is above firstPosMS in seconds, it steps back one slot at a time. It returns 0 if
     * that bound is reached, and -1 for an empty file or when the slot index reaches 0.
     */
    public static long findPosition(String movieInstanceID, String keyName, int sec, long firstPosMS) {
        final File f = TempDirectory.keyPointFile(movieInstanceID, keyName);

        if (!f.exists() || f.length() == 0) {
            return -1L;
        }

        long pos = 0L;

        try {
            FileInputStream str = new FileInputStream(f);
            int ct = 0;
            int origSec = sec;

            try {
                DataInputStream dataStream = new DataInputStream(str);
                int rate = dataStream.readInt();
                int rows = (int)((f.length() - 4) / 8);
                int renderSec = rows * rate;

                // Seconds past the last written slot are clamped to the end of the file.
                if (sec > renderSec) {
                    sec = renderSec;
                }

                while (pos == 0L && sec > firstPosMS / 1000) {
                    // With rate 5, sec 23 gives index 4 (second 20), while sec 20 drops to index 3
                    // (second 15), so a slot exactly at sec is never used.
                    int idx = sec / rate;

                    if (sec % rate == 0) {
                        idx--;
                    }

                    if (idx <= 0) { return -1; }

                    // DataInputStream adds no buffering, so the next read starts at this channel
                    // position; slot idx begins at byte 4 + (idx-1)*8.
                    str.getChannel().position(4 + ((idx - 1) * 8));
                    pos = dataStream.readLong();
                    sec -= rate;
                    ct++;
                }

                return pos;
            }
            finally {
                str.close();

                // More than one read means zero positions were stepped over.
                if (ct > 1) {
                    Logger.log("WARNING: Got 0 position for sec " + origSec + " looked back for real position " +
                                 ct + " times and got result: " + pos + ". (firstPosMS: " + firstPosMS + ")");
                }
            }
        } catch (IOException e) {
            Logger.error(e);
            throw new RuntimeException("Failed to read key position details in file: " + f, e);
        }
    }

    public static void truncateAfter(String movieInstanceID, String keyName, long posMS) {
        final File f = TempDirectory.keyPointFile(movieInstanceID, keyName);

        if (!f.exists() || f.length() == 0) {
            return;
        }

        try {
            FileInputStream str = new FileInputStream(f);

            try {
                DataInputStream dataStream = new DataInputStream(str);
                int rate = dataStream.readInt();
                // Number of slots at or before posMS; with rate 5 and posMS 23000 that is 4, so
                // the file is cut to 36 bytes. A result of 0 keeps only the header.
                long pointMark = posMS / 1000 / rate;

                if (pointMark > 0) {
                    pointMark *= 8;
                }

                long newLength = pointMark + 4;

                // Append mode opens the file without clearing it; FileChannel.truncate only
                // shortens a file.
                FileOutputStream out = new FileOutputStream(f, true);
                out.getChannel().truncate(newLength);
                out.close();
            }
            finally {
                str.close();
            }
        } catch (IOException e) {
            Logger.error(e);
            throw new RuntimeException("Failed to read key position details in file: " + f, e);
        }
    }

    /**
     * When the file already has data, its stored rate is used and keyRate is ignored; otherwise
     * keyRate starts a new file.
     */
    public KeyPositionFile(String movieInstanceID, String keyName, int keyRate) {
        this.keyName = keyName;
        file = TempDirectory.keyPointFile(movieInstanceID, keyName);

        if (file.exists() && file.length() > 0L) {
            try {
                FileInputStream str = new FileInputStream(file);

                try {
                    DataInputStream dataStream = new DataInputStream(str);
                    rate = dataStream.readInt();

                    // Anything beyond the header means at least one slot, so the last 8 bytes are
                    // the newest position.
                    if (str.getChannel().size() > 8L) {
                        str.getChannel().position(str.getChannel().size() - 8);
                        lastPosition = dataStream.readLong();
                        Logger.log("Key " + this.keyName + " reading last position from file: " + lastPosition);
                    }
                } finally {
                    str.close();
                }

                // Resumes the second count from the slot count; 3 slots at rate 5 give 15.
                lastSecond = ((int)((file.length() - 4) / 8)) * rate;
            } catch (IOException e) {
                Logger.error(e);
                throw new RuntimeException("Failed to read existing key positions: " + file, e);
            }
        }
        else {
            rate = keyRate;
            lastSecond = 0;
        }

        try {
            appendStream = new FileOutputStream(file, true);
        } catch (IOException e) {
            Logger.error(e);
            throw new RuntimeException("Failed to open file for key positions: " + file, e);
        }

        dataStream = new DataOutputStream(appendStream);

        try {
            // The header goes only into an empty file, so reopening appends slots after the
            // existing ones.
            if (appendStream.getChannel().size() == 0L) {
                dataStream.writeInt(keyRate);
                Logger.log("Writing key rate since size is zero (rate: " + keyRate + ")");
            }
            else {
                Logger.log("Not writing key rate since size isn't zero: " + appendStream.getChannel().size());
            }
        } catch (IOException e) {
            Logger.error(e);
            throw new RuntimeException("Failed to write key rate to file: " + file, e);
        }
    }

    /**
     * True on multiples of rate seconds later than the newest slot; with rate 5 and lastSecond 10,
     * 15000 is a key time but 10000 and 12000 are not.
     */
    public boolean isKeyTime(long timeMS) { return timeMS / 1000 % rate == 0 && timeMS / 1000 > lastSecond; } 
    public void recordKey(long timeMS, long pos) {
        // From lastSecond 5 at 20000 ms, this gives 3, so filler slots for 10 and 15 come before
        // pos lands in the slot for 20.
        int keyCount = (int)((timeMS / 1000) - lastSecond) / rate;

        // fill skipped keys with the previous position
        for (int k = 0; k < keyCount - 1; k++) {
            writePosition(lastPosition);
            
            Logger.log("Key " + keyName + " at time: " + (lastSecond * 1000) + " realms: " + timeMS + " pos: " + lastPosition);
        }

        writePosition(pos);
        Logger.log("Key " + keyName + " at time: " + (lastSecond * 1000) + " realms: " + timeMS + " pos: " + pos);
        lastPosition = pos;
    }

    private void writePosition(long pos) {
        try {
            dataStream.writeLong(pos);
            // Flushing after every slot lets readers that open the file separately see it at once.
            dataStream.flush();
            appendStream.flush();
            // lastSecond advances only after a successful write.
            lastSecond += rate;
        } catch (IOException e) {
            Logger.error(e);
            throw new RuntimeException("Failed to write key position to: " + file);
        }
    }

    public void close() {
        try {
            appendStream.close();
        } catch (IOException e) {
            Logger.error(e);
            throw new RuntimeException("Failed to close tmp captured details frames file: " + file);
        }
    }
}
