/*
 * Drives playback of a recording for a display. When the display reports it is ready, it builds a
 * MediaPlayback sink on the container's renderers, feeds it either the raw recording sources or
 * cut-aware ones, and seeks to the start position. Later seek, pause and state calls from the
 * display become sink calls and state changes on the shared PlaybackContext. Adding or removing a
 * cut saves the mark list and rebuilds the sources, and adjustForCuts maps a position on the cut
 * timeline back to the uncut recording.
 */
package com.lorromex.capture;

import com.lorromex.AudioFileReader;
import com.lorromex.MediaPlayback;
import com.lorromex.PlayImageContainer;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions.Mark;
import com.lorromex.common.AudioLineManager;
import com.lorromex.common.StatusListener;
import com.lorromex.display.DisplayItem;
import com.lorromex.display.MediaController;
import com.lorromex.display.ScreencastFrameDisplay;

import java.awt.Rectangle;

import javax.sound.sampled.LineUnavailableException;

class PlaybackHandler implements MediaController {

    /**
     * When set, the next onSeek starts from 0 instead of the requested position; seekTo and onSeek
     * both clear it.
     */
    boolean seekPending;

    final PlaybackContext owner;

    StatusListener positionListener;

    /**
     * Whether the sink was playing when a seek began; it survives preview seeks so the final
     * non-preview seek can resume playback.
     */
    boolean playing;

    PlaybackHandler(PlaybackContext owner) {
        this.owner = owner;
        this.playing = false;
        this.seekPending = false;
    }

    @Override
    public void onReady(PlayImageContainer container, StatusListener clockListener) {
        owner.state.imageContainer = container;
        container.setCursorVisible(owner.showCursor);
        container.setClickVisible(owner.showClicks);
        if (owner.state.modFile != null) {
            Rectangle realWC = owner.state.modFile.getArea(owner.state.source.getSize());
            // limit web cam to max width if set.
            int maxWidth = owner.display.getInteger("webcam", "maxwidth", 0);
            if (maxWidth > 0) {
                container.setWcMaxWidth(maxWidth);
                // The area is rescaled so its width equals the max and its height keeps the ratio,
                // and the shift keeps its bottom-right corner in place: 640x480 at maxWidth 320
                // becomes 320x240, moved right by 320 and down by 240.
                if (realWC.width > maxWidth) {
                    // real web cam size will be scaled to the max. Scale the real web cam size.
                    int offsetX = realWC.width;
                    int offsetY = realWC.height;
                    realWC.height = (int) (realWC.height * ((maxWidth * 1.0f / realWC.width)));
                    realWC.width = maxWidth;
                    realWC.x += offsetX - (realWC.width);
                    realWC.y += offsetY - (realWC.height);
                    owner.state.modFile.setArea(realWC);
                }
            }
            container.setWcRealArea(realWC);
            container.setWebCamAreaListener(new WebCamAreaListener(this));
        }

        // seekTo later calls this wrapper, so it has to exist before any seek reaches this
        // handler.
        positionListener = new ForwardingProgressListener(this, clockListener);
        owner.state.sink = new MediaPlayback(owner.state.modName,
                container.createRenderer(),
                container.createSmoothRenderer(),
                positionListener,
                owner.startPosition);
        if (owner.state.source.hasWebCam()) {
            owner.state.sink.setWebCamSink(container.createOverlayRenderer());
        }

        // With saved cuts the sources come from refreshReaders; without cuts the raw recording
        // sources are set, the same as refreshReaders' empty case.
        if (!owner.state.marks.getMarks().isEmpty()) {
            refreshReaders();
        } else {
            owner.state.sink.setAudioSource(owner.state.source.getAudioSource());
            owner.state.sink.setVideoSource(owner.state.source.getScreenSource());
            owner.state.sink.setWebCamSource(owner.state.source.getWebCamSource());
            owner.state.sink.setOverlaySource(owner.state.source.getOverlaySource());
        }

        owner.state.sink.setStatusListener(clockListener);

        // A failed initial seek is only logged, and setup continues.
        try {
            owner.state.sink.seekTo(owner.startPosition);
        } catch (Exception e) {
            Logger.error("Failed to reset playback at start pos: " + owner.startPosition, e);
        }

        // The source line is opened early only when an audio file exists for the recording; a
        // failure is logged and setup still completes.
        if (AudioFileReader.exists(owner.state.modName)) {
            Logger.info("Opening source data line early.");
            try {
                AudioLineManager.openSourceLine(AudioFileReader.getFormat(owner.state.modName));
            } catch (LineUnavailableException e) {
                Logger.exception(e);
            }
        }
    }

    @Override
    public void onStateChanged(String status, DisplayItem sender) {
        if (owner.state.controller != null) {
            owner.state.controller.register(status, sender);
        }
    }

    @Override
    public void addCut(long startMS, long len) {
        Logger.info("Adding cut: startMS=" + startMS + " len=" + len);
        Mark mc = new Mark(startMS, len);
        owner.state.marks.addMark(mc);
        owner.state.marks.save();
        refreshReaders();
    }

    @Override
    public void removeCut(long startMS) {
        Logger.info("Removing cut: startMS=" + startMS);
        // The zero-length Mark serves as a lookup key; removal happens only if the marks
        // collection treats it as equal to the stored mark with this start.
        Mark mc = new Mark(startMS, 0);
        owner.state.marks.getMarks().remove(mc);
        owner.state.marks.save();
        refreshReaders();
    }

    @Override
    public long seekTo(long posMS, final boolean preview) {

        seekPending = false;

        // Pausing before the seek keeps the sink from playing while it moves, and playing records
        // that it was running.
        if (owner.state.sink.isPlaying()) {
            playing = true;
            owner.state.sink.pause();
        }

        // A preview to the position already shown skips the sink seek; a final seek always reaches
        // the sink.
        if (owner.state.position != posMS || !preview) {
            owner.state.sink.seekTo(posMS, false);
        }

        // let's make sure the frame gets showed.
        positionListener.onProgress(posMS);

        // Only a final seek resumes playback, and only if some seek in this sequence found the
        // sink playing; the flag is cleared either way.
        if (!preview) {
            if (playing) {
                owner.display.setState(ScreencastFrameDisplay.State.play);
                owner.state.seekTo(posMS);
            }
            playing = false;
        }
        return posMS;
    }

    @Override
    public void onSeek(long posMS) {
        // A pending seek overrides the requested position with 0 once, then clears itself.
        if (seekPending) {
            posMS = 0;
            seekPending = false;
        }
        owner.display.setState(ScreencastFrameDisplay.State.play);
        if (owner.state.position != posMS) {
            owner.state.sink.seekTo(posMS);
        }
        owner.state.seekTo(posMS);
    }

    @Override
    public long getPlaybackPosition(long posMS) {
        return owner.state.sink.findNextFrame(posMS);
    }

    @Override
    public void pause() {
        owner.state.sink.pause();
        owner.display.setState(ScreencastFrameDisplay.State.pause);
        playing = false;
    }

    /**
     * Automatically set up readers as needed
     */
    private void refreshReaders() {
        // With cuts, audio and webcam get segment sources only if the recording has them;
        // otherwise the sink keeps whatever audio or webcam source it already had.
        if (owner.state.marks.getMarks().isEmpty()) {
            Logger.info("No cuts so removing cut readers.");
            owner.state.sink.setAudioSource(owner.state.source.getAudioSource());
            owner.state.sink.setVideoSource(owner.state.source.getScreenSource());
            owner.state.sink.setWebCamSource(owner.state.source.getWebCamSource());
            owner.state.sink.setOverlaySource(owner.state.source.getOverlaySource());
        } else {
            if (owner.state.source.hasAudio()) {
                owner.state.sink.setAudioSource(new SegmentSourceFactory(this));
            }
            owner.state.sink.setVideoSource(new RecordingSourceProvider(this));
            owner.state.sink.setOverlaySource(new DisplayOwner(this));
            if (owner.state.source.hasWebCam()) {
                owner.state.sink.setWebCamSource(new FrameSourceFromSession(this));
            }
        }
    }

    /**
     * Maps a position on the cut timeline to the uncut recording by adding the length of each cut
     * it passes, in the set's iteration order. With cuts at 1000 (500 long) and 3000 (200 long),
     * 2000 becomes 2500, still before 3000, so it stays 2500; 2900 becomes 3400, past 3000, so
     * 3600. Position 0 also skips a cut that starts at 0.
     */
    final long adjustForCuts(long posMS) {
        long adjusted = posMS;
        for (Mark mc : (java.util.SortedSet<Mark>) owner.state.marks.getMarks()) {
            if (adjusted > mc.startMS || (adjusted == 0 && mc.startMS == 0)) {
                adjusted += mc.lenMS;
                continue;
            }
        }
        return adjusted;
    }

}
