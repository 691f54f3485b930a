package com.lorromex.common;

import javax.sound.sampled.AudioFormat;

/**
 * PCM audio bytes decoded into float samples (-1..1), one array of channel samples per frame;
 * changes to those arrays are encoded back by writeBack. Handles 8 and 16 bit samples.
 */
public class SampleBuffer {
    private final float[][] frames;

    public SampleBuffer(byte[] audio, int offset, int length, AudioFormat format) {
        int channels = format.getChannels();
        int bytes = format.getSampleSizeInBits() / 8;
        frames = new float[length / (bytes * channels)][channels];
        int pos = offset;
        for (float[] frame : frames) {
            for (int c = 0; c < channels; c++, pos += bytes) {
                frame[c] = decode(audio, pos, bytes, format);
            }
        }
    }

    public int getFrameCount() {
        return frames.length;
    }

    public float[] getFrame(int index) {
        return frames[index];
    }

    public int getChannelCount() {
        return frames.length == 0 ? 0 : frames[0].length;
    }

    public void writeBack(byte[] audio, int offset, AudioFormat format) {
        int bytes = format.getSampleSizeInBits() / 8;
        boolean signed = format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED;
        int pos = offset;
        for (float[] frame : frames) {
            for (float sample : frame) {
                float clipped = Math.max(-1f, Math.min(1f, sample));
                if (bytes == 1) {
                    int v = Math.round(clipped * 127);
                    audio[pos] = (byte) (signed ? v : v + 128);
                } else {
                    int v = Math.round(clipped * 32767);
                    byte hi = (byte) (v >> 8), lo = (byte) v;
                    audio[pos] = format.isBigEndian() ? hi : lo;
                    audio[pos + 1] = format.isBigEndian() ? lo : hi;
                }
                pos += bytes;
            }
        }
    }

    private static float decode(byte[] audio, int pos, int bytes, AudioFormat format) {
        boolean signed = format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED;
        if (bytes == 1) {
            return (signed ? audio[pos] : (audio[pos] & 0xff) - 128) / 128f;
        }
        int hi = format.isBigEndian() ? audio[pos] : audio[pos + 1];
        int lo = format.isBigEndian() ? audio[pos + 1] : audio[pos];
        return (short) ((hi << 8) | (lo & 0xff)) / 32768f;
    }
}
