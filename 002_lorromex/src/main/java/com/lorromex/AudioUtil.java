/*
 * Static helpers for capturing internal audio through a native line, and for the companion ".ia"
 * file stored beside a base recording path. Capture is available only on Windows with an OS
 * version number above 5.1. openLine returns null when capture is unsupported or the native line
 * fails to open. openSource reads the base file together with the ".ia" file when one exists.
 */
package com.lorromex;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;

public class AudioUtil
{
    static boolean enabled = true;

    public static boolean isSupported()
    {
        // Double.valueOf throws NumberFormatException if the version string is not numeric; for
        // example, "6.1" passes and "5.1" does not.
        return OsInfo.isWindows() && Double.valueOf(OsInfo.getOsVersion()) > 5.1;
    }

    public static TargetDataLine openDefaultLine()
    {
        // The default format is 44.1 kHz, 16-bit, mono, signed, little-endian PCM.
        return openLine(new AudioFormat(44100, 16, 1, true, false));
    }

    public static TargetDataLine openLine(AudioFormat format)
    {
        if (!AudioUtil.isSupported())
        {
            return null;
        }
        try
        {
            TargetDataLine line = new NativeAudioLine("Internal Audio", format);
            line.open(format);
            return line;
        }
        catch (LineUnavailableException e)
        {
            Logger.info("Failed to get internal audio line.");
            return null;
        }
    }

    public static boolean hasInternalAudio(String basePath)
    {
        return AudioFileReader.exists(basePath+".ia");
    }

    public static void deleteInternalAudio(String basePath)
    {
        AudioFileWriter.deleteFile(basePath+".ia");
    }

    public static ByteSource openSource(String filename, long initialWriteFrames)
    {
        if (hasInternalAudio(filename))
        {
            // Both readers get the same initialWriteFrames and are read together through one
            // CombinedAudioReader.
            return new CombinedAudioReader(new AudioFileReader(filename, initialWriteFrames), new AudioFileReader(filename+".ia", initialWriteFrames));
        }
        else
        {
            return new AudioFileReader(filename, initialWriteFrames);
        }
    }

    public static void setEnabled(boolean userSetting)
    {
        enabled = userSetting;
    }

    public static AudioSink createStream(String basePath, AudioFormat format)
    {
        // The size that AudioFileReader reports for the base path is passed on as the padding time
        // in milliseconds.
        long padTimeMs = AudioFileReader.getFileSize(basePath);
        AudioWriter internalAudioWriter = new AudioWriter(basePath+".ia", format);
        return new PaddingAudioSink(padTimeMs, basePath, internalAudioWriter);
    }
}
