package com.lorromex.capture;

import com.lorromex.common.AudioLineManager;
import com.lorromex.common.Logger;

import java.awt.EventQueue;

/**
 * Plays the queued audio buffers through the container's output line, opening that line lazily on
 * first use.
 */
class PlaybackRunnable implements Runnable {
	final RecordButtonListener playback;

	PlaybackRunnable(RecordButtonListener playback) {
		this.playback = playback;
	}

	@Override
	public void run() {
		try {
			Logger.info("Playback Starting");
			if (playback.aipic.m_sourceDataLine == null)
				playback.aipic.m_sourceDataLine = AudioLineManager
						.openSourceLine(playback.aipic.m_audioFormat);

			// The line stays open after playback, so it is reused and opened only once.
			playback.aipic.m_sourceDataLine.start();

			// Buffers are taken from the head of the list, so they play in the order they were
			// queued.
			while (!playback.stopRequested && !playback.pending.isEmpty()) {
				byte[] buffer = playback.pending.remove(0);
				playback.aipic.m_sourceDataLine.write(buffer, 0, buffer.length);
			}
			// Draining before the stop lets the queued audio finish playing instead of being cut
			// off.
			playback.aipic.m_sourceDataLine.drain();
			playback.aipic.m_sourceDataLine.stop();
			Logger.info("Playback Done");

			// The finish task is queued only while the button still shows the third label, the
			// playback state.
			if (playback.aipic.recordAndPlaybackButton.getText().equals(
					playback.aipic.m_recordButtonLabels[2])) {
				EventQueue.invokeLater(new RecordButtonClicker(this));
			}
		} catch (Exception e) {
			Logger.error("Failed during playback.", e);
		}
	}
}
