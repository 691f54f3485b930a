/*
 * Builds a primary controller that pairs the shared timing state with a frame capturer. A second
 * controller pairs the same state with a mouse event recorder, but only when it is enabled. start,
 * pause and stop go to both controllers and update the running flag, while the position comes from
 * the primary controller alone. truncateFiles is a static helper that cuts recorded files back to
 * a position.
 */
package com.lorromex;

import java.awt.AWTException;
import java.awt.Robot;

import javax.sound.sampled.TargetDataLine;

import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;

/**
 * Coordinates the screen capture and the optional cursor recording, both
 * driven by the same timing source: the audio capture when a line is given,
 * an elapsed timer otherwise.
 */
public class RecordingService implements RecordingControl {
    PlaybackController primaryPipe;
    PlaybackController overlayPipe;
    AudioCapture audioRecorder;
    FrameCapturer screenSource;
    Robot robot;
    boolean running;

	public RecordingService(LineListener2 listener, int initialRate, boolean loggingEnabled,
                            TargetDataLine targetDataLine, StatusListener statusListener, long deviceId, FrameSource3 writer, AudioSink body,
                            CompletionListener timelineRenderer) {
		AbstractPlaybackState state;

        // With a line, the audio capture object also serves as the timing state and is kept for
        // hang checks and level listeners; without one, audioRecorder stays null.
        if (targetDataLine != null) {
			audioRecorder = new AudioCapture(targetDataLine, deviceId, body);
			state = audioRecorder;
		} else
			state = new ElapsedTimer(deviceId);

        try {
			// An AWTException is rethrown unchecked, so the constructor fails instead of
			// continuing without a Robot.
			robot = new Robot();
		} catch (AWTException e) {
			throw new RuntimeException("Failed to create a Robot.", e);
		}

        ResumeAction target = new ResumeAction(this, listener);
		screenSource = new FrameCapturer(target, initialRate, writer, deviceId);
		primaryPipe = new PlaybackController(state, screenSource, statusListener);

        // The recorder exists only when logging is on and a renderer is given; otherwise
        // overlayPipe stays null, and each control method checks for that.
        MouseEventRecorder cursor = loggingEnabled && timelineRenderer != null ? new MouseEventRecorder(listener, timelineRenderer) : null;
        if (cursor != null) {
			cursor.installKeyListener();
            // Unlike the primary controller, this one gets no status listener.
            overlayPipe = new PlaybackController(state, cursor, null);
		}
	}
	
	/**
	 * Returns false when no audio line was given, because audioRecorder is then null.
	 */
	public boolean hasAudioDeviceFailed() {
		return audioRecorder != null && audioRecorder.isHung();
	}

	public void start() {
		primaryPipe.start();
		if (overlayPipe != null)
			overlayPipe.start();
		running = true;
	}

	public void pause() {
		Logger.info("Pausing position service.");
		primaryPipe.pause();
		if (overlayPipe != null)
			overlayPipe.pause();
		running = false;
    }

	public void stop() {
		Logger.info("Stopping position service.");
		primaryPipe.stop();
		if (overlayPipe != null)
			overlayPipe.stop();
		running = false;
    }

	public boolean isRunning() {
		return running;
	}

    public long getPosition() {
		return primaryPipe.getPosition();
	}

    /**
     * Ignored when no audio line was given.
     */
    public void setAudioListener(LevelListener listener) {
        if (audioRecorder != null) {
            audioRecorder.setListener(listener);
		}
	}

    public void setFrameListener(ProgressListener listener) {
        if (screenSource != null)
            screenSource.setListener(listener);
		}

    /**
     * Position 0 clears the temp directory for the path; otherwise the frame file and each other
     * file that exists are cut back. Frame, video and .wc files are truncated at position-1 while
     * audio is truncated after position, e.g. 1000 cuts frames at 999 and audio after 1000. Any
     * failure is rethrown unchecked with the position in the message.
     */
    static public void truncateFiles(String path, long position) {
		try {
            if (position == 0)
                TempDirectory.clearAll(path);
            else {
            	FrameFileReader.truncate(path, position-1);
            	if (AudioFileReader.exists(path))
            		AudioFileReader.truncateAfter(path, position);
            	if (VideoFileUtils.exists(path))
            		VideoFileUtils.truncate(path, position-1);
            	if (FrameFileReader.exists(path + ".wc"))
            		FrameFileReader.truncate(path + ".wc", position-1);
            }
		} catch (Exception e) {
            throw new RuntimeException("Failed to truncate to ms: " + position, e);
		}
	}
}
