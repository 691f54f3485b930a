/*
 * Plays audio from a ByteSource on a background AudioPlayThread and reports a playback position
 * offset by startTime. The player starts paused. onStart wakes any thread waiting on this object's
 * monitor and creates and starts the play thread the first time it runs. onStop interrupts that
 * thread and waits for it to finish, so it expects onStart to have created the thread first.
 */
package com.lorromex;

import javax.sound.sampled.AudioFormat;

import com.lorromex.common.Logger;
import com.lorromex.common.ThreadUtil;

public class AudioPlayer extends AbstractPlaybackState
{
    ByteSource source;
    AudioFormat format;
    private long startTime;
    private AudioPlayThread playThread;
    boolean playbackEnded = false;
    LevelListener handler;
    /**
     * Set outside this class; -1 means no pending position.
     */
    long pendingPosMS = -1;

    public AudioPlayer(ByteSource source, long startTime)
    {
        this.source = source;
        format = this.source.getFormat();
        Logger.info("PlayAudio format: " + format);
        this.startTime = startTime;
        paused = true;
       
    }

    @Override
    public synchronized void onStart()
    {
        Logger.info("Start audio play.");
        notifyAll();
        if (playThread == null)
        {
            playThread = new AudioPlayThread(this);
            playThread.start();
        }
    }

    @Override
    public synchronized void onPause()
    {
        Logger.info("Pause audio play.");
    }

    @Override
    public void onStop()
    {
        Logger.info("Stop audio play.");
        playThread.interrupt();
        ThreadUtil.join(playThread, "Audio Play");
    }

    public long getPosition()
    {
        // A pending position is returned once, added to startTime, and then cleared. A pending
        // value of 0 fails the > 0 test and is ignored.
        if(pendingPosMS > 0)
        {
            long pos = startTime+pendingPosMS;
            pendingPosMS = -1;
            Logger.info("Getting final audio posMS: "+pos);
            return pos;
        }
        // Since && binds tighter than ||, this returns -1 once playback has ended, or when the
        // player is neither running nor paused.
        if(playbackEnded || !isRunning() && !isPaused())
        {
            Logger.info("Asking for play position while not running so returning -1.");
            return -1;
        }
        // Until the play thread exists its offset counts as 0, so the position is just startTime.
        return startTime+(playThread != null ? playThread.getPosition() : 0);
         
        
    }


}
