/*
 * Plays back a recording of screen frames, mouse positions, optional webcam frames and audio, each
 * read from files under a base path or from a FrameCache. A requested position waits in
 * pendingSeek. start turns it into one PlayerStream per track, all synced to one Playback: the
 * external sync source, the audio reader, or a silent source. seek stops the streams and pushes
 * the single nearest frame of each track to its sink without playing. The streams are rebuilt only
 * on the next start.
 */
package com.lorromex;

import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;
import com.lorromex.common.ProgressListener;

public class PlaybackSession {
	private String basePath;
	private CaptureListener mouseSink;
	private CaptureListener screenSink;
	private CaptureListener webcamSink;
	private boolean started;
	private ProgressListener clock;
	/**
	 * -1 means no position is waiting; getPosition returns this value until a video stream exists.
	 */
	private long pendingSeek = -1;
	private PlayerStream videoStream;;
	private PlayerStream mouseStream;
	private PlayerStream webcamStream;
	boolean seekedWhileStarted;
	private FrameCache mouseCache;
	private FrameCache webcamCache;
	private FrameCache mediaCache;
	private FrameCache audioCache;
	private Playback syncSource;
	private AudioReader audioReader;
	private ProgressListener listener;
	private boolean autoPlay = true;
	
	public PlaybackSession(String movieBasePath, CaptureListener vidw, CaptureListener mw, ProgressListener clock,
			long initSeek) {
		this.basePath = movieBasePath;
		this.screenSink = vidw;
		this.mouseSink = mw;
		this.pendingSeek = initSeek;
		initTimer(clock);
	}
	
	public void setAutoPlay(boolean b) {
		autoPlay = b;
	}
	
	public ProgressListener getClock() {
		return clock;
	}

	public void setListener(ProgressListener mainListener) {
		listener = mainListener;
	}

	public void setSyncSource(Playback syncSource) {
		this.syncSource = syncSource;
	}

	public void setAudioCache(FrameCache audioCache) {
		this.audioCache = audioCache;
	}

	public void setMediaSource(FrameCache mediaCache) {
		this.mediaCache = mediaCache;
	}

	public void setWebcamCache(FrameCache wcCache) {
		this.webcamCache = wcCache;
	}

	public void setMouseCache(FrameCache cache) {
		this.mouseCache = cache;
	}
	public void setWebcamSink( CaptureListener wcSink ) {
		this.webcamSink = wcSink;
	}

	private void initTimer(ProgressListener clock) {
		// The wrapped clock is the one getClock returns, and only the video stream receives it.
		this.clock = new TimerImpl(this, clock);
	}

	public void start() {
		started = true;
		// Streams are rebuilt only when a position is waiting; an initial seek of -1 leaves start
		// with no streams to start.
		if (pendingSeek != -1) {
			buildPlayers();
		}
		if (videoStream != null)
			videoStream.start();
		if (mouseStream != null)
			mouseStream.start();
		if (webcamStream != null)
			webcamStream.start();
	}
	
	public void pause() {
		if (videoStream != null)
			videoStream.pause();
		if (mouseStream != null)
			mouseStream.pause();
		if (webcamStream != null)
			webcamStream.pause();
	}

	public void stop() {
		if (videoStream != null)
			videoStream.stop();
		if (mouseStream != null)
			mouseStream.stop();
		if (webcamStream != null)
			webcamStream.stop();
	}

	public long getPosition() {
		return videoStream == null ? pendingSeek : videoStream.getPosition();
	}

	public boolean isPlaying() {
		return videoStream != null && videoStream.isPlaying();
	}

	// timestamp of the first video frame after thresh, or -1 if there is none
	public long findLastFrameTime(long thresh) {

		FrameReader2 fr;
		if (mediaCache != null) {
			FrameCache session = mediaCache;
			fr = (FrameReader2) session.get(thresh);
		} else {
			fr = new FrameReader(basePath, thresh);
		}

		TimedValue f = null;
		// Reads forward until a timestamp exceeds thresh, so a frame exactly at thresh is skipped.
		// Example: frames at 0, 40 and 80 with thresh 50 give 80. If the reader runs out, f is
		// null and -1 is returned.
		while ((f = fr.nextFrame()) != null) {
			if (f != null && f.getTimestamp() > thresh) {
				break;
			}
		}
		fr.close();
		return f == null ? -1 : f.getTimestamp();
	}

	public long seek(long toMS) {

		if (started) {
			seekedWhileStarted = true;
		}
		// Stopping first keeps the streams from overwriting the sinks while the single seek frames
		// are shown.
		stop();
		pendingSeek = toMS;
		TimedValue f = null;
		long startTime = System.currentTimeMillis();
		f = readVideoFrame(toMS);
		long duration = System.currentTimeMillis() - startTime;
		startTime = System.currentTimeMillis();
		TimedValue pos = readMouseFrame(toMS);
		long mstime = System.currentTimeMillis() - startTime;
		startTime = System.currentTimeMillis();
		TimedValue wc = null;
		if (webcamSink != null) {
			wc = readWebcamFrame(toMS);
		}
		long wtime = System.currentTimeMillis() - startTime;
		Log.info(String.format(
				"Play reset pos: %d frame: %s (took: %dms) "
						+ "mouse: %s (took: %dms) wc: %s (took:%dms)", toMS,
				f != null ? f.getTimestamp() : "null", duration,
				pos != null ? pos.getTimestamp() : "null", mstime,
				wc != null ? wc.getTimestamp() : "null", wtime));
		// With no video frame at the target, the sinks are left unchanged and the requested time
		// is returned instead of a frame time.
		if (f == null) {
			return pendingSeek;
		}
		screenSink.onFrame(f);

		// The mouse sink also receives null when no mouse frame lies within 100 ms of the target.
		mouseSink.onFrame(pos);

		if (webcamSink != null) {
			webcamSink.onFrame(wc);
		}
		return f.getTimestamp();
	}

	private TimedValue readVideoFrame(long toMS) {
		TimedValue f;
		FrameReader2 fr;
		if (mediaCache != null) {
			FrameCache session = mediaCache;
			fr = (FrameReader2) session.get(toMS);
		} else {
			fr = new FrameReader(basePath, toMS);
		}
		f = fr.nextFrame();
		fr.close();
		return f;
	}
	
	private TimedValue readWebcamFrame(long toMS) {
		TimedValue f = null;
		FrameReader2 wc = null;

		if (webcamCache == null) {
			if (FrameReader.framesExist(basePath + ".wc")) {
				// Opens at pendingSeek, which seek has just set to toMS.
				wc = new FrameReader(basePath + ".wc", pendingSeek);
			} else {
				// With no webcam frames on disk, a single EmptyFrame at the target time stands in.
				wc = new LazyTimestampHandle(
						new EmptyFrame(null, pendingSeek));
			}
		} else {
			FrameCache session = webcamCache;
			wc = (FrameReader2) session.get(pendingSeek);
		}
		f = wc.nextFrame();
		wc.close();
		long THRESH = 100L;
		// Frames more than 100 ms after the target are dropped. Example: with toMS 1000, a frame
		// at 1150 is dropped and one at 1100 is kept. Earlier frames are always kept.
		if (f != null && (f.getTimestamp() - toMS) > THRESH) {
			f = null;
		}
		return f;
	}

	private TimedValue readMouseFrame(long toMS) {
		long offsetTH = 100;
		FrameReader2 pos;
		if (mouseCache == null) {
			pos = new MouseFileReader(basePath, toMS);
		} else {
			FrameCache session = mouseCache;
			pos = (FrameReader2) session.get(toMS);
		}
		TimedValue f = pos.nextFrame();
		pos.close();
		if (f != null && (f.getTimestamp() - toMS) > offsetTH) {
			f = null;
		}
		return f;
	}

	private void buildPlayers() {

		AudioSource audio = null;
		// The screen sink is cleared with an empty frame at time 0 before the readers open.
		screenSink.onFrame(new EmptyFrame(null, 0));
		if (audioCache == null) {

			// Audio is opened only for a non-empty base path that exists as a file.
			boolean locfileExists = basePath.length() > 0 && FileUtils.toFile(basePath).exists();
			if (locfileExists) {
				audio = InternalAudio.openAudio( basePath, pendingSeek);
			}
			if (audio == null && syncSource == null) {
				Log.info("Playing without audio since none found.");
			}
		} else {
			audio = (AudioSource) audioCache.get(pendingSeek);
		}

		FrameReader2 vid;
		if (mediaCache == null) {
			vid = new FrameReader(basePath, pendingSeek);
		} else {
			vid = (FrameReader2) mediaCache.get(pendingSeek);
		}

		FrameReader2 mouse = null;

		if (mouseCache == null) {
			if (MouseFileReader.exists(basePath)) {
				mouse = new MouseFileReader(basePath, pendingSeek);
			}
		} else {
			mouse = (FrameReader2) mouseCache.get(pendingSeek);
		}

		FrameReader2 wcFrames = null;
		if (webcamSink != null) {
			if (webcamCache == null) {
				if (FrameReader.framesExist(basePath + ".wc")) {
					wcFrames = new FrameReader(basePath + ".wc", pendingSeek);
				} else {
					wcFrames = new LazyTimestampHandle(new EmptyFrame(null,
							pendingSeek));
				}
			} else {
				wcFrames = (FrameReader2) webcamCache.get(pendingSeek);
			}
		}

		// Sync priority: the external source, then the audio reader, then a silent source starting
		// at the pending position.
		Playback syncer = syncSource;
		if (syncer == null) {
			if (audio != null) {
				audioReader = new AudioReader(audio, pendingSeek);
				syncer = audioReader;
			} else {
				syncer = new SilentAudioSource(pendingSeek);
			}
		}

		// Autoplay applies only to the screen track; the webcam track always has it off.
		SyncedReader player = new SyncedReader(screenSink, vid).withAutoPlay(autoPlay);
		videoStream = new PlayerStream(syncer, player, clock);

		if (listener != null) {
			videoStream.setListener(listener);
		}

		if (mouse != null) {
			TimedReader mousePlayer = new TimedReader(mouseSink, mouse);
			// The mouse and webcam streams get no clock, so only the video stream drives the timer
			// and the listener.
			mouseStream = new PlayerStream(syncer, mousePlayer, null);
		}

		if (webcamSink != null) {
			SyncedReader webcamPlayer = new SyncedReader(webcamSink, wcFrames).withAutoPlay(false);
			webcamStream = new PlayerStream(syncer, webcamPlayer, null);
		}
		// Clearing the position lets a later start reuse these streams instead of rebuilding them.
		pendingSeek = -1;
	}
}
