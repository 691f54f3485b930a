/*
 * Prepares playback of a recorded session. The constructor reads duration and flags from the
 * CaptureStreams, loads cut marks when the display mode is above zero, and builds a
 * DisplayContainer around a PlaybackController. That controller later fills in container and
 * player. getLeadingCutLength and stop allow a null player, but sendPosition needs one. The marks
 * and currentPosition fields are shared with the controller and its readers.
 */
package com.lorromex.capture;

import com.lorromex.CaptureStreams;
import com.lorromex.ModType;
import com.lorromex.PlayImageContainer;
import com.lorromex.PlaybackSession;
import com.lorromex.SilentAudioSource;
import com.lorromex.WebCamLayout;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.ProgressListener;
import com.lorromex.display.DisplayContainer;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.ScreencastFrameDisplay.State;

import java.awt.Container;

public class CaptureSession2 {

	String sourceId;
	long duration;
	boolean muted;
	JsCallback eventListener;

	PlayImageContainer container;
	CaptureStreams source;
	PlaybackSession player;
	DisplayContainer display;
	WebCamLayout annotationSession;

	MarkPositions marks = MarkPositions.create();
	long currentPosition = 0;

	public CaptureSession2(final String captureId, final String sessionId, final CaptureStreams source, final Container window, final FrameDisplayProperties settings
			, final long startOffset, final boolean showWebcam, final boolean mirrorVideo, final ProgressListener clock) {

		String cutsId = captureId;
		// Only in mode 0 does an id resolved through ModType.cuts replace the capture id;
		// otherwise the capture id is kept.
		if (settings.getMode() == 0 && ModType.cuts.resolveId(captureId) != null) {
			cutsId = ModType.cuts.resolveId(captureId);
		}
		
		this.sourceId = sessionId;
		this.source = source;
		this.duration = source.getDuration();
		// muted is the inverse of isPaused(). A muted session is clocked by a SilentAudioSource in
		// sendPosition.
		this.muted = !source.isPaused();

		if (this.source.isStopped()) {
			annotationSession = new WebCamLayout(cutsId);
		} 

		if (settings.getMode() > 0) {
			marks = ModType.cuts.loadMarks(cutsId);
		}

		settings.setState(State.pause);

		display = new DisplayContainer(window, settings, startOffset, duration, source.getSize(), marks, 
				new PlaybackController(this, showWebcam, mirrorVideo, settings, clock, startOffset));
	}

	public PlayImageContainer getContainer() {
		return container;	
	}

	public int getCurrentFrame() {
		return display.getCurrentFrame();
	}

	public long getLeadingCutLength() {
		// A first mark of (0, 1500) gives 1500. With no player, no marks, or a first mark after 0
		// ms, the result is 0.
		if (player != null && !marks.getMarks().isEmpty() && marks.getMarks().first().startMS == 0) {
			return marks.getMarks().first().lenMS;
		} 
		return 0;
	}

	final void sendPosition(final long useTime) {
		if (muted) {
			// The silent clock spans the duration minus all cut lengths, e.g. 60000 ms with 5000
			// ms of cuts gives 55000.
			player.setSyncSource(new SilentAudioSource(useTime, duration - marks.getTotalLength()));
		}
		player.start();
	}

	public void stop() {
		display.close();

		if (player == null) {
			return;
		}
		player.stop();
	}
}
