/*
 * Checks on its own thread whether a capture line yields any data: it starts the line, tries one
 * 2-byte read, sets the shared flag to true if anything came back, then stops and flushes the line
 * and wakes the thread waiting on that flag.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.TargetDataLine;

class AudioLineProbe
    implements Runnable
{
    final MicScanner scanner;
    final TargetDataLine line;
    final AtomicBoolean audioDetected;

    AudioLineProbe(MicScanner scanner, TargetDataLine line, AtomicBoolean audioDetected)
    {
        this.scanner = scanner;
        this.line = line;
        this.audioDetected = audioDetected;
    }

    public void run()
    {
        try
        {
            Log.d("Starting target data line: " + line);
            line.start();
            byte bytes[] = new byte[2];
            // Any positive read counts as audio; sample levels are not inspected.
            if (line.read(bytes, 0, bytes.length) > 0)
            {
                Log.d("Was able to read bytes so returning this as ok without checking levels");
                audioDetected.set(true);
            }
            else
            {
                Log.d("Nothing read from line so failing.");
            }
            line.stop();
            line.flush();
            // On an exception the notify is skipped, so the waiting thread returns only when its
            // own timeout ends.
            synchronized (audioDetected)
            {
                audioDetected.notify();
            }
        }
        catch (Exception e)
        {
            Log.d("Ignoring line after exception.");
            Log.e(e);
        }
    }
}
