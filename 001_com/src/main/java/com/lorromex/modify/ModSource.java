/*
 * Exposes the streams of a recording stored at path. Screen frames come from a FrameReader and the
 * audio stream from a MouseFileReader, through factories that reopen the source at a requested
 * start time. The webcam stream is offered only when path + ".wc" frames exist, and the cursor
 * stream only when AudioFileReader finds the path. Duration and size are taken from the frame set
 * info.
 */
package com.lorromex.modify;

import com.lorromex.AudioFileReader;
import com.lorromex.CaptureStreams;
import com.lorromex.FrameCache;
import com.lorromex.FrameReader;
import com.lorromex.FrameSetInfo;

import java.awt.Dimension;

class ModSource implements CaptureStreams {

	final String path;
	final FrameSetInfo info;

	ModSource(String path, FrameSetInfo info) {
		this.path = path;
		this.info = info;
	}

	@Override
	public FrameCache getScreenStream() {
		return new TrackSourceFactory(this);
	}

	@Override
	public FrameCache getWebCamStream() {
		// Returns null when the path has no webcam frames.
		if (!isStopped()) {
			return null;
		}
		return new WcTrackFactory(this);
	}

	@Override
	public FrameCache getCursorStream() {
		// Returns null when isPaused, which checks whether the path exists as an audio file, is
		// false.
		if (!isPaused()) {
			return null;
		}
		return new CaptureLookup(this);
	}

	@Override
	public FrameCache getAudioStream() {
		return new StreamSourceFactory(this);
	}

	public boolean isPaused() {
		return AudioFileReader.fileExists(path);
	}

	public boolean isStopped() {
		return FrameReader.framesExist(path + ".wc");
	}

	public long getDuration() {
		return info.duration;
	}

	public Dimension getSize() {
		return info.size;
	}

}
