/*
 * Receives an audio line's format once, then each buffer with its peak amplitude and current
 * volume, then an end signal.
 */
package com.lorromex.capture.tasks;

import javax.sound.sampled.AudioFormat;

public abstract interface AudioSink
{
	public abstract void onFormat(AudioFormat af);

	public abstract int onAudioData(byte[] data, int amplitude, int volumeLevel);

	public abstract void onEnd();
}
