package com.lorromex;

import javax.sound.sampled.AudioFormat;

/**
 * Reads the mic audio mixed with the internal audio recorded beside it: each 16-bit sample is the
 * sum of the two, held within the sample range. Where the internal audio ends first, the mic audio
 * is read as it is.
 */
final class CombinedAudioReader implements ByteSource {
    private final AudioFileReader mic;
    private final AudioFileReader internal;

    CombinedAudioReader(AudioFileReader mic, AudioFileReader internal) {
        this.mic = mic;
        this.internal = internal;
    }

    public int read(byte[] buffer) {
        int count = mic.read(buffer);
        if (count <= 0) return count;
        byte[] other = new byte[count];
        int otherCount = internal.read(other);
        boolean bigEndian = getFormat().isBigEndian();
        for (int i = 0; i + 1 < Math.max(otherCount, 0); i += 2) {
            int sum = sample(buffer, i, bigEndian) + sample(other, i, bigEndian);
            sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            buffer[i + (bigEndian ? 0 : 1)] = (byte) (sum >> 8);
            buffer[i + (bigEndian ? 1 : 0)] = (byte) sum;
        }
        return count;
    }

    private static int sample(byte[] data, int i, boolean bigEndian) {
        return bigEndian ? (short) ((data[i] << 8) | (data[i + 1] & 0xff)) : (short) ((data[i + 1] << 8) | (data[i] & 0xff));
    }

    public AudioFormat getFormat() {
        return mic.getFormat();
    }

    public void close() {
        mic.close();
        internal.close();
    }
}
