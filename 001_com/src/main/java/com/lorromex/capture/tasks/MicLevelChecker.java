/*
 * Monitors one microphone's level: it resolves the mic's native id, opens its capture line,
 * reports the format, then reads about intervalMillis of audio per pass and hands each buffer and
 * its computed level to a MicLevelListener. The listener returns the volume to use; a changed
 * value is applied to the device through Native, and -1 ends the loop. Once the line is open, it
 * is stopped, flushed and closed when reading ends.
 */
package com.lorromex.capture.tasks;

import com.lorromex.AudioFormatUtils;
import com.lorromex.Native;
import com.lorromex.capture.AudioSource;
import com.lorromex.common.Log;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

public class MicLevelChecker
    implements Runnable
{
    private String micName;
    private Long nativeId;
    private AudioSource captureSource;
    private MicLevelListener sink;
    /**
     * Length of each read in milliseconds; 250 unless setIntervalMillis changes it before run.
     */
    private int intervalMillis = 250;

    public MicLevelChecker(String micName, AudioSource audioSource, MicLevelListener sink)
    {
        nativeId = null;
        this.micName = micName;
        captureSource = audioSource;
        this.sink = sink;
    }

    public MicLevelChecker setIntervalMillis(int intervalMillis)
    {
        this.intervalMillis = intervalMillis;
        return this;
    }

    public MicLevelChecker setNativeId(long nativeId)
    {
        this.nativeId = Long.valueOf(nativeId);
        return this;
    }

    public void run()
    {
        try
        {
            if (micName == null)
            {
                Log.d("No micName set so can't check it");
                sink.finish();
                return;
            }
            if (nativeId == null)
            {
                nativeId = Native.findMicNativeId(micName);
                // -1 from the lookup means no native id, which ends the check early.
                if (nativeId.longValue() == -1L)
                {
                    Log.d("Failed to get native id for mic: " + micName);
                    sink.finish();
                    return;
                }
                Log.d("Got native id for mic: " + nativeId);
            }
            else
            {
                Log.d("Using native id provided to us: " + nativeId);
            }
            Log.d("Opening target dataline to check levels.");
            TargetDataLine line = captureSource.openLine(micName);
            if (line == null)
            {
                Log.d("Failed to get line for mic: " + micName);
                sink.finish();
                return;
            }
            AudioFormat format = line.getFormat();
            sink.onFormat(format);
            Log.d("Checking init mic vol.");
            int maxVolume = -1;
            // Without a native id the volume stays -1, so only the first pass runs unless the
            // listener returns a volume.
            if (nativeId.longValue() != -1L)
            {
                maxVolume = Native.getMicVolumeLevel(nativeId.longValue());
            }
            Log.d("Got init mic vol: " + maxVolume);
            try
            {
                line.start();
                // The buffer holds intervalMillis of audio; if bytesPerMillisecond gave 88.2, the
                // cast makes 88 and a 250 ms interval needs 22000 bytes.
                byte bytes[] = new byte[intervalMillis * (int)AudioFormatUtils.bytesPerMillisecond(format)];
                int lineBuffer = line.getBufferSize();
                // Read at least once, then keep going while the sink returns a volume
                boolean firstRun = true;
                while (maxVolume != -1 || firstRun)
                {
                    firstRun = false;
                    int offset;
                    // Fills the whole buffer, asking for at most the line's buffer size per read
                    // and advancing by what each read returned.
                    for (offset = 0; offset < bytes.length; offset += line.read(bytes, offset, Math.min(lineBuffer, bytes.length - offset))) { }
                    int level = AudioFormatUtils.volumeLevel(bytes, 0, bytes.length, format);
                    int prevVolume = maxVolume;
                    maxVolume = sink.processBytes(bytes, level, maxVolume);
                    // The line is paused and flushed around the device change so audio queued at
                    // the old volume is dropped.
                    if (maxVolume != -1 && prevVolume != maxVolume && nativeId.longValue() != -1L)
                    {
                        line.stop();
                        line.flush();
                        Native.setMicVolumeLevel(nativeId, maxVolume);
                        line.start();
                    }
                }

            }
            finally
            {
                line.stop();
                line.flush();
                captureSource.closeLine(line);
            }
        }
        catch (Exception e)
        {
            Log.e(e);
            // finish() is called on errors and early exits; a loop that ends normally returns
            // without calling it.
            sink.finish();
        }
    }
}
