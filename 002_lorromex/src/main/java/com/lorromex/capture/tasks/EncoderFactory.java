/*
 * Supplies a RecordingTask with the writers its capture needs, all keyed by the task's
 * captureName: audio, screen frames, webcam frames, mouse events and annotation marks. The frame
 * methods also record the frame size in the task's lastSize. The task's highlightClicks,
 * showCursor and trackMouse flags choose between the cursor-recording writer and the mouse-event
 * writer.
 */
package com.lorromex.capture.tasks;

import com.lorromex.AudioSink;
import com.lorromex.AudioUtil;
import com.lorromex.AudioWriter;
import com.lorromex.CompletionListener;
import com.lorromex.FrameFileReader;
import com.lorromex.FrameSource3;
import com.lorromex.ImageFrame;
import com.lorromex.MarkedAudioSource;
import com.lorromex.MouseEventWriter;
import com.lorromex.ScaledCursorRecorder;
import com.lorromex.FrameFileWriter;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;

import javax.sound.sampled.AudioFormat;

class EncoderFactory implements MarkedAudioSource
{
	final RecordingTask owner;

	EncoderFactory(RecordingTask owner) {
		this.owner = owner;
	}

	public AudioSink createLevelSource(AudioFormat fmt)
	{
		return new AudioWriter(this.owner.captureName, fmt);
	}

	public FrameSource3 createFrameSink(Dimension size)
	{
		// The Dimension is copied, so later changes to the caller's object don't alter lastSize.
		this.owner.lastSize = new Dimension(size);
		FrameFileWriter f = new FrameFileWriter(this.owner.captureName, size, true);
		if (!this.owner.highlightClicks) {
			return f;
		}
		ScaledCursorRecorder sc = new ScaledCursorRecorder(this.owner.recorder.getCursorSource(), f);
		// The cursor layer's visibility follows showCursor.
		sc.setVisible(this.owner.showCursor);

		return sc;
	}

	public CompletionListener createDoneListener()
	{
		// Mouse events are written separately only when tracking is on and click highlighting is
		// off; otherwise this returns null.
		if ((!this.owner.trackMouse) || (this.owner.highlightClicks)) {
			return null;
		}
		return new MouseEventWriter(this.owner.captureName);
	}

	public FrameFileWriter createFrameSource(Dimension size, boolean overlayWebcam)
	{
		if (overlayWebcam)
		{
			this.owner.lastSize = new Dimension(size);
			return new FrameFileWriter(this.owner.captureName, size, true, true);
		}

		// Existence is tested before the writer below is built for the same name.
		boolean exists = FrameFileReader.exists(this.owner.captureName + ".wc");

		FrameFileWriter src = new FrameFileWriter(this.owner.captureName + ".wc", size, true, true);

		// Webcam recording starts mid-capture: pad the start with an empty frame
		if ((!exists) && (this.owner.durationMS > 0L)) {
			Logger.log((Object) ("WebCam frames don't exist and capture pos > 0 so adding first frame as null. (current pos: " + this.owner.durationMS + ")"));
			src.write(new ImageFrame(null, 0L));
		}

		return src;
	}

	public AudioSink createAudioSource(AudioFormat fmt)
	{
		return AudioUtil.createStream(this.owner.captureName, fmt);
	}

	public MarkPositions getMarkPositions()
	{
		return MarkPositions.load(TempDirectory.annotationFile(this.owner.captureName));
	}
}
