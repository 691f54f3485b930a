package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.SampleBuffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;

/**
 * Audio format serialisation, format choice and sample-level helpers.
 */
public class AudioUtils {

    /**
     * Preferred rate for selectFormat; 44100 unless changed.
     */
    private static float sampleRate = 44100;

    public static void setSampleRate(float sampleRate) {
        AudioUtils.sampleRate = sampleRate;
    }

    public static void writeFormat(OutputStream out, AudioFormat format) {
        writeFormat(new DataOutputStream(out), format);
    }

    /**
     * Writes rate, sample bits, channels, signedness and endianness, in the order readFormat reads
     * them.
     */
    public static void writeFormat(DataOutputStream dOut, AudioFormat format) {
        try {
            dOut.writeFloat(format.getSampleRate());
            dOut.writeInt(format.getSampleSizeInBits());
            dOut.writeByte(format.getChannels());
            // Any encoding other than PCM_SIGNED is stored as unsigned.
            dOut.writeBoolean(format.getEncoding().equals(
                    AudioFormat.Encoding.PCM_SIGNED));
            dOut.writeBoolean(format.isBigEndian());
            dOut.flush();
        } catch (IOException e) {
            throw new RuntimeException("Failed to write out audio format.", e);
        }
    }

    public static AudioFormat readFormat(InputStream in) {
        return readFormat(new DataInputStream(in));
    }

    public static AudioFormat readFormat(DataInputStream dIn) {
        try {
            return new AudioFormat(dIn.readFloat(), dIn.readInt(),
                    dIn.readByte(), dIn.readBoolean(), dIn.readBoolean());
        } catch (EOFException e) {
            return null;
        } catch (IOException e) {
            throw new RuntimeException("Failed to read in audio format.", e);
        }
    }

    /**
     * Picks a 16-bit mono format at the configured sample rate, or the
     * closest supported rate below it (else the lowest supported one).
     */
    public static AudioFormat selectFormat(DataLine.Info info) {
        AudioFormat[] supportedFormats = info.getFormats();
        SortedSet formats = new TreeSet();
        for (AudioFormat format : supportedFormats) {
            // Builds a property string that is not used afterwards.
            String props = "";
            for (Map.Entry<String, Object> prop : format.properties().entrySet()) {
                props = props + " " + prop.getKey() + "=" + prop.getValue();
            }

            // Rates marked NOT_SPECIFIED are ignored; if none remain the configured rate is used
            // unchanged.
            if (format.getSampleRate() != AudioSystem.NOT_SPECIFIED)
                formats.add(Float.valueOf(format.getSampleRate()));
        }
        float setRate = sampleRate;
        // Example: supported rates {8000, 22050, 48000} with 44100 configured picks 22050; with
        // only {48000} it picks 48000.
        if (!formats.isEmpty() && !formats.contains(Float.valueOf(sampleRate))) {
            SortedSet lower = formats.headSet(Float.valueOf(sampleRate));
            if (!lower.isEmpty()) {
                setRate = ((Float) lower.last()).floatValue();
            } else {
                setRate = ((Float) formats.first()).floatValue();
            }
        }
        // Always 16-bit, mono, signed, little-endian, whatever the line lists.
        AudioFormat format = new AudioFormat(setRate, 16, 1, true, false);
        Logger.info("Using this format: " + format);
        return format;
    }

    public static int getBytesPerSecond(AudioFormat format) {
        // Example: 16-bit mono at 44100 Hz gives 2 x 44100 = 88200 bytes per second.
        return format.getFrameSize() * (int) format.getFrameRate();
    }

    public static float getBytesPerMillisecond(AudioFormat format) {
        return getBytesPerSecond(format) * 1f / 1000f;
    }

    /**
     * Returns the peak absolute amplitude scaled to 0..128, or -1 for samples wider than 16 bits.
     */
    public static int peakAmplitude(byte[] audio, int offset, int length,
            AudioFormat format) {
        int peak = 0, cur, i = offset, max = offset + length;
        int bytesPerSample = (format.getSampleSizeInBits() + 7) / 8;
        if (bytesPerSample == 1) {
            while (i < max) {
                // 8-bit samples are treated as unsigned; adding 128 centres them on zero.
                cur = (byte) (audio[i++] + 128);
                if (cur < 0)
                    cur = -cur;
                if (cur > peak)
                    peak = cur;
            }
        } else if (bytesPerSample == 2) {
            if (format.isBigEndian()) {
                // An odd trailing byte is ignored.
                while (i + 1 < max) {
                    cur = (short) (audio[i++] << 8 | audio[i++] & 255);
                    if (cur < 0)
                        cur = -cur;
                    if (cur > peak)
                        peak = cur;
                }
            } else {
                while (i + 1 < max) {
                    cur = (short) (audio[i + 1] << 8 | audio[i] & 255);
                    i = i + 2;
                    if (cur < 0)
                        cur = -cur;
                    if (cur > peak)
                        peak = cur;
                }
            }
            // Shifts 16-bit peaks down to the 8-bit range so both widths compare alike.
            peak >>= 8;
        } else {
            return -1;
        }
        return peak;
    }

    /**
     * Multiplies every sample by gain in place, over the given byte range.
     */
    public static void applyGain(byte[] audio, int offset, int length,
            AudioFormat format, float gain) {
        SampleBuffer data = new SampleBuffer(audio, offset, length, format);
        for (int frame = 0; frame < data.getFrameCount(); frame++) {
            float[] samples = data.getFrame(frame);
            for (int channel = 0; channel < data.getChannelCount(); channel++) {
                samples[channel] = samples[channel] * gain;
            }
        }
        data.writeBack(audio, offset, format);
    }
}
