package com.lorromex.capture;

import com.lorromex.AudioFileReader;
import com.lorromex.MediaPlayback;
import com.lorromex.PlayImageContainer;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions.Mark;
import com.lorromex.common.SourceLines;
import com.lorromex.common.StatusListener;
import com.lorromex.display.DisplayItem;
import com.lorromex.display.MediaController;
import com.lorromex.display.ScreencastFrameDisplay;

import java.awt.Rectangle;

import javax.sound.sampled.LineUnavailableException;

/**
 * Drives playback of a recorded file and swaps frame, clock, stop and skip readers when cuts
 * exist.
 */
class PlaybackHandler implements MediaController {

    boolean seekPending;

    final PlaybackContext owner;

    StatusListener positionListener;

    boolean playing;

    PlaybackHandler(PlaybackContext owner) {
        this.owner = owner;
        this.playing = false;
        this.seekPending = false;
    }

    @Override
    public void onReady(PlayImageContainer container, StatusListener clockListener) {
        owner.state.container = container;
        container.setFrame(owner.frame);
        container.showFrame(owner.overlayFrame);
        if (owner.state.webCam != null) {
            Rectangle realWC = owner.state.webCam.getSizeFor(owner.state.settings.getWebCamSize());
            // limit web cam to max width if set.
            int maxWidth = owner.display.getIntSetting("webcam", "maxwidth", 0);
            if (maxWidth > 0) {
                container.setWcMaxWidth(maxWidth);
                // Shrinks the web cam area to maxWidth keeping aspect ratio, shifting x and y so
                // the bottom-right corner stays fixed; e.g. 400x300 at max 200 becomes 200x150,
                // moved by (200,150).
                if (realWC.width > maxWidth) {
                    // real web cam size will be scaled to the max. Scale the real web cam size.
                    int offsetX = realWC.width;
                    int offsetY = realWC.height;
                    realWC.height = (int) (realWC.height * ((maxWidth * 1.0f / realWC.width)));
                    realWC.width = maxWidth;
                    realWC.x += offsetX - (realWC.width);
                    realWC.y += offsetY - (realWC.height);
                    owner.state.webCam.setRegion(realWC);
                }
            }
            container.setWcRealArea(realWC);
            container.setWebCamAreaListener(new WebCamAreaListener(this));
        }

        positionListener = new PositionStatusListener(this, clockListener);
        owner.state.playback = new MediaPlayback(owner.state.filePath,
                container.createRenderer(),
                container.createSmoothRenderer(),
                positionListener,
                owner.startPosition);
        if (owner.state.settings.hasOverlay()) {
            owner.state.playback.setOverlayRenderer(container.createOverlayRenderer());
        }

        // Cut-aware readers only when marks exist; otherwise the plain readers from settings.
        if (!owner.state.cuts.getMarks().isEmpty()) {
            refreshReaders();
        } else {
            owner.state.playback.setCutSkipReader(owner.state.settings.isPlaying());
            owner.state.playback.setFrameReader(owner.state.settings.getStartPosition());
            owner.state.playback.setClockReader(owner.state.settings.isPaused());
            owner.state.playback.setStopReader(owner.state.settings.isCursorVisible());
        }

        owner.state.playback.setClockListener(clockListener);

        try {
            owner.state.playback.resetPosition(owner.startPosition);
        } catch (Exception e) {
            Logger.error("Failed to reset playback at start pos: " + owner.startPosition, e);
        }

        // Opens the audio output line before playback starts; a failure is logged and playback
        // continues.
        if (AudioFileReader.exists3(owner.state.filePath)) {
            Logger.info("Opening source data line early.");
            try {
                SourceLines.openSourceLine(AudioFileReader.getFormat(owner.state.filePath));
            } catch (LineUnavailableException e) {
                Logger.exception(e);
            }
        }
    }

    @Override
    public void onStateChanged(String status, DisplayItem sender) {
        if (owner.state.stateListener != null) {
            owner.state.stateListener.onStateChanged(status, sender);
        }
    }

    @Override
    public void addCut(long startMS, long len) {
        Logger.info("Adding cut: startMS=" + startMS + " len=" + len);
        Mark mc = new Mark(startMS, len);
        owner.state.cuts.add(mc);
        owner.state.cuts.refresh();
        refreshReaders();
    }

    @Override
    public void removeCut(long startMS) {
        Logger.info("Removing cut: startMS=" + startMS);
        // Length 0 is used only for lookup, so removal relies on Mark equality matching by start.
        Mark mc = new Mark(startMS, 0);
        owner.state.cuts.getMarks().remove(mc);
        owner.state.cuts.refresh();
        refreshReaders();
    }

    @Override
    public long seekTo(long posMS, final boolean preview) {

        // Any pending seek is cancelled by an explicit seek.
        seekPending = false;

        if (owner.state.playback.isPlaying()) {
            playing = true;
            owner.state.playback.pause();
        }

        // A preview to the already shown position skips the seek; a final seek always performs it.
        if (owner.state.lastPosition != posMS || !preview) {
            owner.state.playback.seekTo(posMS, false);
        }

        // let's make sure the frame gets showed.
        positionListener.onProgress(posMS);

        // Playback resumes only on the final seek, and only if it was playing before the drag.
        if (!preview) {
            if (playing) {
                owner.display.setState(ScreencastFrameDisplay.State.play);
                owner.state.resume(posMS);
            }
            playing = false;
        }
        return posMS;
    }

    @Override
    public void onSeek(long posMS) {
        if (seekPending) {
            // A pending seek restarts from 0 instead of the requested position.
            posMS = 0;
            seekPending = false;
        }
        owner.display.setState(ScreencastFrameDisplay.State.play);
        if (owner.state.lastPosition != posMS) {
            owner.state.playback.resetPosition(posMS);
        }
        owner.state.resume(posMS);
    }

    @Override
    public long getPlaybackPosition(long posMS) {
        return owner.state.playback.findPreviousFrame(posMS);
    }

    @Override
    public void pause() {
        owner.state.playback.pause();
        owner.display.setState(ScreencastFrameDisplay.State.pause);
        playing = false;
    }

    /**
     * Automatically set up readers as needed
     */
    private void refreshReaders() {
        if (owner.state.cuts.getMarks().isEmpty()) {
            Logger.info("No cuts so removing cut readers.");
            owner.state.playback.setCutSkipReader(owner.state.settings.isPlaying());
            owner.state.playback.setFrameReader(owner.state.settings.getStartPosition());
            owner.state.playback.setClockReader(owner.state.settings.isPaused());
            owner.state.playback.setStopReader(owner.state.settings.isCursorVisible());
        } else {
            if (owner.state.settings.isSkipEnabled()) {
                owner.state.playback.setCutSkipReader(new CutSkipReader(this));
            }
            owner.state.playback.setFrameReader(new RecordingSourceProvider(this));
            owner.state.playback.setStopReader(new DisplayOwner(this));
            if (owner.state.settings.hasOverlay()) {
                owner.state.playback.setClockReader(new CaptureOwner(this));
            }
        }
    }

    /**
     * Maps a position in cut playback time to file time by adding each cut starting before it; a
     * cut at 0 also applies at position 0. Assumes marks are in start order.
     */
    final long adjustForCuts(long posMS) {
        long adjusted = posMS;
        for (Mark mc : owner.state.cuts.getMarks()) {
            if (adjusted > mc.startMS || (adjusted == 0 && mc.startMS == 0)) {
                adjusted += mc.lenMS;
                continue;
            }
        }
        return adjusted;
    }

}
