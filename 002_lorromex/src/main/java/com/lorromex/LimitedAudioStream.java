package com.lorromex;

import com.lorromex.common.Logger;

import javax.sound.sampled.AudioFormat;

/**
 * Caps a byte source at the number of bytes spanned by a given duration.
 */
public class LimitedAudioStream implements ByteSource {
    private int bytesRead;
    private int maxBytes;
    private ByteSource source;

    public LimitedAudioStream(ByteSource source, long durationMS) {
        this.source = source;
        // Negative durations give a zero limit. Example: 16-bit mono at 44100 Hz is 88.2 bytes per
        // ms, so 1000 ms allows 88200 bytes.
        this.maxBytes = durationMS < 0 ? 0 : (int) (AudioUtils.getBytesPerMillisecond(source
                .getFormat()) * (float) durationMS);
        // Rounded down to an even count so the limit never splits a 16-bit sample.
        if (this.maxBytes % 2 != 0)
            this.maxBytes--;
    }

    public int read(byte[] buffer) {
        int read;

        if (this.bytesRead == this.maxBytes) {
            return -1;
        } else if (this.bytesRead + buffer.length <= this.maxBytes) {
            read = this.source.read(buffer);
        } else {
            // The last read is shortened to exactly the remaining allowance and copied into the
            // front of the caller's buffer.
            byte[] finalBuf = new byte[this.maxBytes - this.bytesRead];
            Logger.info("Final audio buffer limited to: " + finalBuf.length);
            read = this.source.read(finalBuf);
            if (read != finalBuf.length) {
                Logger.info("Failed to read expected number of bytes before ("
                        + read + "!=" + finalBuf.length + ")");
            }
            if (read > 0)
                System.arraycopy(finalBuf, 0, buffer, 0, read);
        }

        if (read < 0)
            return read;

        this.bytesRead += read;

        return read;
    }

    @Override
    public AudioFormat getFormat() {
        return this.source.getFormat();
    }

    @Override
    public void close() {
        this.source.close();
    }

}
