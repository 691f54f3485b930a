/*
 * Plays a capture back into an AWT container: run() opens the capture through CutMod, passes it
 * through the optional static FrameFilterFactory, wraps it in FilteredStreams, and starts a
 * CaptureSession2 with the chosen mute settings. Setters configure size, overlay, background and
 * speed before run(); the mute setters also take effect at once on a session that already has a
 * container. Until run() has built the session, trimStart returns 0 and stop does nothing.
 */
package com.lorromex.capture.tasks;

import com.lorromex.CaptureStreams;
import com.lorromex.FilteredStreams;
import com.lorromex.capture.CaptureSession2;
import com.lorromex.common.Log;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.modify.CutMod;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;

public class PreviewPlayer
    implements PlaybackControl, Runnable
{
    /**
     * Static, so one factory applies to every player; when null, streams go to playback
     * unfiltered.
     */
    private static FrameFilterFactory frameFilterFactory;

    private String captureId;
    private Container container;
    private FrameDisplayProperties display;
    private boolean muted;
    private boolean videoMuted;
    CaptureSession2 playback;
    Playback listener;

    /**
     * Null means the size is taken from the capture itself in run().
     */
    private Dimension size = null;
    private boolean overlay = true;
    private Color background = Color.BLACK;
    private boolean fastMode = false;

    private CutMod cutMod;
    private FilteredStreams streams;

    public PreviewPlayer(String captureId, Container container, FrameDisplayProperties display, Playback listener)
    {
        this.captureId = captureId;
        this.container = container;
        this.display = display;
        this.listener = listener;
    }

    public PreviewPlayer setMuted(boolean muted)
    {
        this.muted = muted;
        // Before run() only the field is stored; the session constructor reads it later.
        if (playback != null && playback.getContainer() != null)
        {
            playback.getContainer().setMuted(muted);
        }
        return this;
    }

    public PreviewPlayer setVideoMuted(boolean videoMuted)
    {
        this.videoMuted = videoMuted;
        if (playback != null && playback.getContainer() != null)
        {
            playback.getContainer().setVideoMuted(videoMuted);
        }
        return this;
    }

    public PreviewPlayer setSize(Dimension size)
    {
        this.size = size;
        return this;
    }

    public PreviewPlayer setOverlay(boolean overlay)
    {
        this.overlay = overlay;
        return this;
    }

    public PreviewPlayer setBackground(Color background)
    {
        this.background = background;
        return this;
    }

    public PreviewPlayer setFastMode(boolean fastMode)
    {
        this.fastMode = fastMode;
        return this;
    }

    public long trimStart()
    {
        if (playback == null)
        {
            Log.w("Asking for trim start but playback is null.");
            return 0;
        }
        // Length cut from the start of the capture, as reported by the session.
        return playback.getLeadingCutLength();
    }

    public void stop()
    {
        if (playback == null)
        {
            Log.d("Ignoring stop since playback is null.");
            return;
        }
        playback.stop();
    }

    public void run()
    {
        try
        {
            cutMod = new CutMod(captureId);

            if (size == null)
            {
                size = cutMod.getSize();
            }

            CaptureStreams captureStreams = cutMod;
            if (frameFilterFactory != null)
            {
                // The overlay flag is inverted here because the factory takes a hide flag.
                captureStreams = frameFilterFactory.applyFilter(cutMod, size, !overlay, background, fastMode);
            }

            streams = new FilteredStreams(captureStreams);
            CaptureStreams filteredStreams = streams;
            if (frameFilterFactory != null)
            {
                // The preview filter gets the player itself rather than the streams just built.
                filteredStreams = frameFilterFactory.applyPreviewFilter(this);
            }

            // Progress from the session goes to a ProgressReporter bound to this player.
            playback = new CaptureSession2(
                  captureId,
                  cutMod.getOverlayTrack(),
                  filteredStreams,
                  container,
                  display,
                  0L,
                  muted,
                  videoMuted,
                  new ProgressReporter(this));

            listener.resize(0, playback.getCurrentFrame());
        }
        catch (Exception e)
        {
            Log.e(e);
            if (listener != null)
            {
                // Any failure while building the pipeline is logged and passed on to the listener
                // as a stop.
                listener.stop();
            }
        }
    }
}
