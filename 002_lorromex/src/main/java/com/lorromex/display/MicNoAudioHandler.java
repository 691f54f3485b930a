package com.lorromex.display;

import java.awt.Graphics;

/**
 * Paints the "no audio" skin over the mic volume item while no microphone is chosen.
 */
class MicNoAudioHandler implements ItemPainter {

	final RecordingControls owner;
	final DisplayItem noAudio;
	final DisplayItem item;

	MicNoAudioHandler(RecordingControls owner, DisplayItem noAudio, DisplayItem item) {
		this.owner = owner;
		this.noAudio = noAudio;
		this.item = item;
	}

	public void paint(DisplayItem painted, Graphics g) {
		String mic = owner.recordingOptions.getFileName();
		if (mic == null || mic.equals("NONE")) {
			noAudio.paint(g);
		}
	}
}
