/*
 * Prepares playback of a recording into a container. The constructor uses the cut file name for
 * profile 0 when one exists, reads duration and the audio and webcam flags from the StreamInfo,
 * and loads cut marks for profiles above 0. It then pauses the display and hands the rest of
 * startup to ModPlaybackStartTask on the event thread. The constructor does not set sink or
 * display, so stopPlayback checks them for null, while seekTo and getDisplayState need them set.
 */
package com.lorromex.capture;

import com.lorromex.ElapsedTimer;
import com.lorromex.ModType;
import com.lorromex.PlayImageContainer;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.StatusListener;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.PlayerControls;
import com.lorromex.display.ScreencastFrameDisplay;
import com.lorromex.MediaPlayback;
import com.lorromex.StreamInfo;
import com.lorromex.WebCamSettings;

import java.awt.Container;
import java.awt.EventQueue;

public class ModPlayback
{
    WebCamSettings modFile;
    MarkPositions marks;
    PlayerControls display;
    PlayImageContainer imageContainer;
    MediaPlayback sink;
    StreamInfo source;
    /**
     * Full duration in milliseconds, before any cut marks are removed.
     */
    long totalLength;

    long position;
    EventRegistrar controller;
String modName;

    boolean notifyProgress;


    public ModPlayback(String playName, String modName,
                       StreamInfo audio, Container container, FrameDisplayProperties displayProperties, long seekPosition, boolean showCursor, boolean showClicks,
                       StatusListener listener)
    {
        // Replaced with loaded marks only when the profile is above 0.
        marks = MarkPositions.create();
        position = 0L;
        // Profile 0 plays the cut file in place of the named file when a cut file exists.
        if(displayProperties.getProfile() == 0 && ModType.cuts.getCutFileName(playName) != null)
            playName = ModType.cuts.getCutFileName(playName);
        this.modName = modName;
        source = audio;
        totalLength = source.getDurationMS();
        // Progress is reported only for sources without audio.
        notifyProgress = !source.hasAudio();
        // modFile is assigned only when the source has a webcam.
        if(source.hasWebCam())
            modFile = new WebCamSettings(playName);
        if(displayProperties.getProfile() > 0)
            marks = ModType.cuts.loadMarks(playName);
        displayProperties.setState(ScreencastFrameDisplay.State.pause);
        EventQueue.invokeLater(new ModPlaybackStartTask(this, container, displayProperties, seekPosition, audio, showCursor, showClicks, listener));
    }

    /**
     * Who hears the events of the player's control buttons (PlaybackHandler.onStateChanged).
     */
    public void setController(EventRegistrar controller)
    {
        this.controller = controller;
    }

    public PlayImageContainer getImageContainer()
    {
        return imageContainer;
    }

    public int getDisplayState()
    {
        return display.getRemainingSeconds();
    }

    /**
     * Only a mark starting at 0 counts: a first mark {startMS 0, lenMS 1500} gives 1500, and a
     * first mark at 200 gives 0. It also gives 0 before sink is set or when there are no marks.
     */
    public long getLeadingSkipMS()
    {
        if(sink != null && !marks.getMarks().isEmpty() && ((MarkPositions.Mark)marks.getMarks().first()).startMS == 0L)
            return ((MarkPositions.Mark)marks.getMarks().first()).lenMS;
        else
            return 0L;
    }

    public void stopPlayback()
    {
        if(display != null)
            display.refreshLater();
        if(sink != null)
            sink.stop();
    }

    /**
     * With progress reporting on, the sink gets a timer from l over the uncut length: total 60000
     * ms with 10000 ms of marks gives 50000 ms.
     */
    final void seekTo(long l)
    {
        if(notifyProgress)
            sink.setPlaybackState(new ElapsedTimer(l, totalLength - marks.getTotalLength()));
        sink.play();
    }

}
