/*
 * Scans the registered microphones and reports each whose line produces data, with its current
 * device volume or -1, then signals the end of the scan. Each mic's line is opened, probed on a
 * separate AudioLineProbe thread for up to one second, and closed again. Mics on the ignore list
 * or whose name contains "Bluetooth Audio" are skipped, and an exception on one mic is logged
 * without stopping the scan.
 */
package com.lorromex.capture.tasks;

import com.lorromex.Native;
import com.lorromex.capture.AudioSource;
import com.lorromex.capture.DefaultAudioSource;
import com.lorromex.common.Log;
import com.lorromex.common.MicRegistry;
import com.lorromex.common.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.TargetDataLine;

/**
 * Application task to scan for valid Microphones.
 */
public class MicScanner
    implements Runnable
{
    public MicScanner(StatusListener listener)
    {
        ignoredMics = new ArrayList();
        this.listener = listener;
    }

    private boolean hasAudio(TargetDataLine line)
    {
        // The flag is both the result and the monitor the probe notifies.
        final AtomicBoolean audioDetected = new AtomicBoolean(false);
        Thread audioCheckThread = new Thread(new AudioLineProbe(this, line, audioDetected));
        // The probe is started while this thread holds the monitor, so its notify can't run until
        // wait() has released it and the signal can't be missed.
        synchronized (audioDetected)
        {
            audioCheckThread.start();
            try
            {
                // Returns on the probe's notify, on an interrupt, or after 1000 ms when the line
                // gave nothing or the probe failed.
                audioDetected.wait(1000L);
            }
            catch (InterruptedException e)
            {
                Log.d("Inturrupted while waiting for audio bytes from line.");
            }
        }
        // Ensure the test thread is stopped before next use
        try
        {
            // If stopping fails, the mic counts as having no audio.
            ThreadUtil.stopThread(audioCheckThread, "AudioCheckThread", true);
        }
        catch (Exception e)
        {
            Log.d("Failed to stop mic check!!!");
            return false;
        }

        return audioDetected.get();
    }

    public void run()
    {
        AudioSource captureSource = new DefaultAudioSource();
        // Only one scan runs at a time
        synchronized (scanLock)
        {
            for (String micName : (Set<String>) MicRegistry.getMics().keySet())
            {
                if (ignoredMics.contains(micName))
                {
                    Log.d("Skipping mic we're told to ignore: " + micName);
                }
                else
                if (micName.indexOf("Bluetooth Audio") != -1)
                {
                    Log.d("Skipping mixer that looks like bluetooth audio: " + micName);
                }
                else
                {
                    Log.d("Testing mixer:" + micName);
                    try
                    {
                        // A null line means no capture line could be opened for this mic, so it is
                        // skipped.
                        TargetDataLine line = captureSource.openLine(micName);
                        if (line == null)
                        {
                            Log.d("Failed to get target line for mic: " + micName);
                        }
                        else
                        {
                            try
                            {
                                if (hasAudio(line))
                                {
                                    // -1 is reported when the mic has no native id.
                                    int volume = -1;
                                    long nativeId = Native.findMicNativeId(micName);
                                    if (nativeId != -1L)
                                    {
                                        volume = Native.getMicVolumeLevel(nativeId);
                                    }
                                    Log.d("Calling back that we found audio in mic: " + micName);
                                    listener.report(micName, volume);
                                }
                                else
                                {
                                    Log.d("Test failed for Audio in line so ignoring: " + micName);
                                }
                            }
                            finally
                            {
                                // The line is closed whether audio was found, not found, or the
                                // probe threw.
                                captureSource.closeLine(line);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("Ignoring line after exception: " + e);
                    }
                }
            }

            // Call back that we're done scanning
            listener.finish();
        }
    }

    /**
     * Static, so scans from separate MicScanner instances also run one at a time.
     */
    private static final Object scanLock = new Object();
    private StatusListener listener;
    private List ignoredMics;
}
