/*
 * Encodes one queued capture. The task skips captures removed while queued, marks this one
 * Encoding and renumbers the queue, then builds frame, mouse and optional audio readers keyed by
 * the capture id. It starts an FFmpegExporter and blocks until EncodeListener sets ended and
 * notifies. Under the manager lock, it deletes the session files when the capture was removed
 * during encoding.
 */
package com.lorromex.proxy;

import com.lorromex.AudioFileReader;
import com.lorromex.FFmpegExporter;
import com.lorromex.FrameReader;
import com.lorromex.MouseFileReader;
import com.lorromex.ScaleAdapter;
import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;
import com.lorromex.proxy.Capture.CaptureState;
import com.lorromex.proxy.Capture.CaptureType;

import java.awt.Dimension;
import java.util.Iterator;

class EncodeTask implements Runnable {
	final Capture capture;
	final CaptureManager manager;
	/**
	 * Set by EncodeListener under the exporter's lock; ends the wait below.
	 */
	boolean ended;
	
	EncodeTask(CaptureManager manager, Capture capture) {
		this.manager = manager;
		this.capture = capture;
	}

	public void run() {
		synchronized(manager) {
			// Removed while queued; removeCapture deletes files for any state other than Encoding.
			if (!manager.getCaptureList().contains(capture)) {
				return;
			}
			capture.setCaptureState(CaptureState.Encoding);
			capture.setQueuePosition(0);
			// Queued captures are renumbered in list order, so three waiting captures get 1, 2 and
			// 3.
			int queuePosition = 1;
			for (Iterator itr = manager.getCaptureList().iterator(); itr.hasNext(); ) {
				Capture c = (Capture) itr.next();
				if (c.getCaptureState() == CaptureState.EncodingQueued) {
					c.setQueuePosition(queuePosition++);
				}
			}
			manager.saveCaptures();
		}
		
		try {
			// Start the encoder
			String sessionKey = String.valueOf(capture.getId());
			FrameReader frames = new FrameReader(sessionKey, 0L);
			MouseFileReader motion = new MouseFileReader(sessionKey, 0L);
			AudioFileReader internalAudio = AudioFileReader.fileExists(sessionKey) ? new AudioFileReader(sessionKey, 0L) : null;
			// The duration comes from the audio frame count when an audio file exists, otherwise
			// from the recorded frame info.
			long totalMillis = internalAudio != null ? AudioFileReader.getFrameCount(sessionKey) : FrameReader.readFrameInfo(sessionKey).durationMillis;
			
			Dimension frameSize = frames.getFrameSize();
			if (capture.getEncodeOptions().getMaxWidth() > 0) {
				int newWidth = capture.getEncodeOptions().getMaxWidth();
				// getWidth returns a double, so the ratio is fractional. For example, 1920x1080
				// with a max width of 1280 gives 1280 and the smaller of 1080 and 720, so
				// 1280x720.
				frameSize = new Dimension((int) Math.min(frameSize.getWidth(), newWidth), (int) Math.min(frameSize.getHeight(), frameSize.getHeight() * (newWidth / frameSize.getWidth())));
			}
			ScaleAdapter scaleAdapter = new ScaleAdapter(frames.getFrameSize(), frames, motion, capture.getEncodeOptions().getFramesPerSec());
			scaleAdapter.setDrawCursor(true);
			scaleAdapter.setHighlightClicks(false);
			scaleAdapter.setSmoothScaling(false);

			String outputExt = "mp4";
			if (capture.getCaptureType() == CaptureType.audio) {
				// Audio captures take the last three characters of the output path, lower-cased,
				// as the format, so talk.MP3 gives mp3.
				outputExt = capture.getOutputPath().substring(capture.getOutputPath().length() - 3).toLowerCase();
			}
			
			FFmpegExporter escin = new EncoderLocator(this, outputExt);
			escin.setFrameRate(capture.getEncodeOptions().getFramesPerSec());
			escin.setLogOutput(true);
			escin.setOverwrite(true);
			escin.setFrameSource(scaleAdapter);
			escin.setAudioSource(scaleAdapter.getAudioSource());
			escin.setAudioSource(internalAudio);
			escin.setOutputName(capture.getOutputPath());
			// The listener gets the exporter as its lock object, which is the same one waited on
			// below.
			escin.start(sessionKey, totalMillis, frameSize, new EncodeListener(this, totalMillis, escin));
			
			// Wait to be notified from listener once the result is done.
			try {
				synchronized (escin) {
					// EncodeListener sets ended before its notify, so an early notify or a spurious
					// wakeup does not end the wait before the encode is done.
					while (!ended) escin.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt, such as through removeCapture calling
				// encodeQueue.interruptCurrent, stops the exporter.
				Log.info("Interrupted while waiting for encoder so stopping.");
				escin.stop();
			}
		} catch (Exception e) {
			Log.error("Failed while trying to start encoding.", e);
			capture.setCaptureState(CaptureState.EncodingError);
			manager.determineCaptureError(capture);
		}
		synchronized (manager) {
			// removeCapture skipped deleting an Encoding capture's files, so they are deleted here
			// once it is gone from the list.
			if (!manager.getCaptureList().contains(capture)) {
				Log.info("Failed to find the encoded capture in the list so assuming it was cancelled and removeing files.");
				FileUtils.deleteFiles(String.valueOf(capture.getId()));
			}
		}
	}

}
