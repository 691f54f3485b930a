/*
 * Acts as the PlaybackControl handed to the DisplayContainer for a CaptureSession2. attachPlayer
 * must run first: it stores the container, sizes the webcam area, creates the PlaybackSession and
 * chooses plain or cut-aware readers. seekTo, skip and togglePlay then steer that player. setRange
 * and setDuration edit the session's marks, commit them and rebuild the readers. resumeAfterSeek
 * and skipNextSeek carry state between calls and are also set by PlaybackPositionListener.
 */
package com.lorromex.capture;

import com.lorromex.AudioFileReader;
import com.lorromex.PlayImageContainer;
import com.lorromex.PlaybackSession;
import com.lorromex.common.AudioLineFactory;
import com.lorromex.common.Log;
import com.lorromex.common.MarkPositions.Mark;
import com.lorromex.common.ProgressListener;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.PlaybackControl;
import com.lorromex.display.ScreencastFrameDisplay;
import com.lorromex.display.ToolbarButton;

import java.awt.Rectangle;

import javax.sound.sampled.LineUnavailableException;

class PlaybackController implements PlaybackControl {

	final CaptureSession2 session; 
	final boolean showWebcam;
	final boolean mirrorVideo;
	final FrameDisplayProperties settings;
	final ProgressListener clock;
	final long startOffset;

	/**
	 * Null until attachPlayer runs; skip depends on it.
	 */
	ProgressListener positionListener;
	/**
	 * Set when skip pauses a playing player or after a save or discard; a later skip without
	 * moveOnly restarts playback and clears it.
	 */
	boolean resumeAfterSeek;
	/**
	 * Set after a save or discard. The next seekTo then starts at 0, while skip clears it.
	 */
	boolean skipNextSeek;
	
	PlaybackController(final CaptureSession2 session, final boolean showWebcam, final boolean mirrorVideo, final FrameDisplayProperties props, final ProgressListener progress, final long startOffset) {
		this.session = session;
		this.showWebcam = showWebcam;
		this.mirrorVideo = mirrorVideo;
		this.settings = props;
		this.clock = progress;
		this.startOffset = startOffset;

		resumeAfterSeek = false;
		skipNextSeek = false;
	}

	public void attachPlayer(final PlayImageContainer container, final ProgressListener listener) {
		session.container = container; 

		container.setCursorVisible(showWebcam);
		container.setCursorHighlighted(mirrorVideo);

		// annotationSession is only created when the source reports stopped, so other sessions get
		// no webcam area.
		if (session.annotationSession != null) {
			final Rectangle webCamArea = session.annotationSession.computeArea(session.source.getSize());
			final int maxWidth = settings.getProperty("webcam", "maxwidth", 0);
			if (maxWidth > 0) {
				container.setWebCamMaxWidth(maxWidth);
				// Example: a 640x480 area at (100,50) with maxWidth 320 gives scale 0.5 and size
				// 320x240. x moves to 420 and y to 290, which keeps the bottom-right corner at
				// (740,530). The height is truncated to an int.
				if (webCamArea.width > maxWidth) {
					final int originalWidth = webCamArea.width;
					final int originalHeight = webCamArea.height;
					final float scale = maxWidth*1f/webCamArea.width;
					webCamArea.height *= scale;
					webCamArea.width = maxWidth;
					webCamArea.x += (originalWidth - webCamArea.width);
					webCamArea.y += (originalHeight - webCamArea.height);
					session.annotationSession.setArea(webCamArea);
				}
			}
			container.setWebCamArea(webCamArea);
			container.setWebCamAreaCallback(new WebCamAreaCallback(this));
		}
		// Wrapping the listener keeps session.currentPosition and the clock in step with every
		// time change.
		positionListener = new PlaybackPositionListener(this, listener);
		
		session.player = new PlaybackSession(session.sourceId, container.createWebCamSource(), container.createCursorSource(), positionListener, startOffset);
		
		if (session.source.isStopped()) {
			session.player.setWebcamSink(container.createScreenSource());
		}
		
		// With no marks, the raw streams are used, matching refreshCutReaders' empty case.
		if (!session.marks.getMarks().isEmpty()) {
			refreshCutReaders();
		} else {
			session.player.setSyncSource(session.source.getCursorStream());
			session.player.setMediaSource(session.source.getScreenStream());
			session.player.setWebcamCache(session.source.getWebCamStream());
			session.player.setMouseCache(session.source.getAudioStream());
		}
		session.player.setListener(listener);

		session.player.seek(startOffset);

		// The audio line is opened ahead of playback when an audio file exists; a failure is only
		// logged and setup continues.
		if (AudioFileReader.fileExists(session.sourceId)) {
			Log.debug("Opening source data line early.");
			try {
				AudioLineFactory.openSourceLine(AudioFileReader.readFormat(session.sourceId));
			} catch (final LineUnavailableException e) {
				Log.error(e);
			}
		}
	}

	public void seekTo(long position) {
		// Once after a save or discard, any requested position becomes 0.
		if (skipNextSeek) {
			position = 0;
			skipNextSeek = false;
		}

		settings.setState(ScreencastFrameDisplay.State.play);
		// The seek is skipped when already at the position, but sendPosition always starts the
		// player.
		if (session.currentPosition != position) {
			session.player.seek(position);
		}
		session.sendPosition(position);
	}

	public void showStatus(final String message, final ToolbarButton button) {
		if (session.eventListener != null)
			session.eventListener.invoke(message, button);
	}

	public void setRange(final long startMS, final long len) {
		Log.debug("Adding cut: startMS="+startMS+" len="+len);
		session.marks.addMark(new Mark(startMS, len));
		session.marks.commit();
		refreshCutReaders();
	}

	public void setDuration(final long startMS) {
		Log.debug("Removing cut: startMS="+startMS);
		// Removal uses a Mark with this start and length 0; which stored mark matches depends on
		// Mark's equality.
		session.marks.getMarks().remove(new Mark(startMS, 0));
		session.marks.commit();
		refreshCutReaders();
	}

	private void refreshCutReaders() {
		if (session.marks.getMarks().isEmpty()) {
			Log.debug("No cuts so removing cut readers.");
			session.player.setSyncSource(session.source.getCursorStream());
			session.player.setMediaSource(session.source.getScreenStream());
			session.player.setWebcamCache(session.source.getWebCamStream());
			session.player.setMouseCache(session.source.getAudioStream());
		} else { 
			// The sync source is only replaced when the source is paused, and webcam frames only
			// when it is stopped. Otherwise the earlier readers stay in place.
			if (session.source.isPaused()) {
				session.player.setSyncSource(new CutSyncSource(this));
			}
			session.player.setMediaSource(new CutSegmentSource(this));
			session.player.setMouseCache(new CutMouseSource(this));
			if (session.source.isStopped()) {
				session.player.setWebcamCache(new FrameSourceFromSession(this));
			}
		}
	}

	// Maps a position on the cut timeline to the source timeline by adding the lengths of earlier cuts.
	final long adjustForCuts(final long start) {
		// Example with cuts (0,1000) and (5000,2000): 3000 becomes 4000 and 0 becomes 1000. The
		// second cut is skipped because 4000 and 1000 are both at most 5000.
		long targetPos = start;
		for (final Mark cut : session.marks.getMarks()) {
			// The extra test makes a cut starting at 0 shift position 0; for other cuts, a
			// position equal to the start is left unshifted.
			if (targetPos <= cut.startMS && (targetPos != 0 || cut.startMS != 0)) {
				continue;
			}
			targetPos += cut.lenMS; 
		}
		return targetPos;
	}

	public long computeTime(final long percent) {
		return session.player.findLastFrameTime(percent);
	}

	public long skip(final long newPosition, final boolean moveOnly) {
		skipNextSeek = false;
		// A playing player is paused for the seek and marked to resume.
		if (session.player.isPlaying()) {
			resumeAfterSeek = true;
			session.player.pause();
		}

		// A moveOnly skip to the current position does no seek, but the listener is still
		// notified.
		if (session.currentPosition != newPosition || !moveOnly) {
			session.player.seek(newPosition);
		}
		positionListener.onTimeChanged(newPosition);

		// A moveOnly skip keeps resumeAfterSeek pending, so dragging can continue and the final
		// skip restarts playback.
		if (!moveOnly) {
			if (resumeAfterSeek) {
				settings.setState(ScreencastFrameDisplay.State.play);
				session.sendPosition(newPosition);
			}
			resumeAfterSeek = false;
		}
		return newPosition;
	}

	public void togglePlay() {
		// Always pauses, and clearing resumeAfterSeek stops a pending skip from restarting
		// playback.
		session.player.pause();
		settings.setState(ScreencastFrameDisplay.State.pause);
		resumeAfterSeek = false;
	}
}
