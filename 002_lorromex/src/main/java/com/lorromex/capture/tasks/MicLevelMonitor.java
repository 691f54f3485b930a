/*
 * Streams a named microphone's audio to an AudioSink and applies the volume changes the sink asks
 * for. run resolves the mic's native id, opens a line and sends the format. It then loops: fill a
 * buffer with bufferMillis of audio, pass it to the sink with its peak amplitude and the current
 * volume, and set any different volume the sink returns on the device. Early failures and
 * exceptions call onEnd.
 */
package com.lorromex.capture.tasks;

import com.lorromex.AudioUtils;
import com.lorromex.Native;
import com.lorromex.capture.AudioDeviceManager;
import com.lorromex.common.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

public class MicLevelMonitor implements Runnable
{
	private AudioSink sink;
	private String micName;
	private AudioDeviceManager lineProvider;
	private int bufferMillis = 250;
	/**
	 * Null means run looks the id up by name; setMicId skips that lookup.
	 */
	private Long micId = null;

	public MicLevelMonitor(String micName, AudioDeviceManager provider, AudioSink sink)
	{
		this.micName = micName;
		this.lineProvider = provider;
		this.sink = sink;
	}

	public MicLevelMonitor setBufferMillis(int millis)
	{
		this.bufferMillis = millis;
		return this;
	}

	public MicLevelMonitor setMicId(long id)
	{
		this.micId = Long.valueOf(id);
		return this;
	}

	public void run()
	{
		try
		{
			if (this.micName == null)
			{
				Logger.log((Object) "No micName set so can't check it");
				this.sink.onEnd();
				return;
			}

			if (this.micId == null)
			{
				this.micId = Long.valueOf(Native.findMicNativeId(this.micName));
				if (this.micId.longValue() == -1L)
				{
					Logger.log((Object) ("Failed to get native id for mic: " + this.micName));
					this.sink.onEnd();
					return;
				}
				Logger.log((Object) ("Got native id for mic: " + this.micId));
			} else {
				Logger.log((Object) ("Using native id provided to us: " + this.micId));
			}

			Logger.log((Object) "Opening target dataline to check levels.");
			TargetDataLine line = this.lineProvider.openLine(this.micName);
			if (line == null)
			{
				Logger.log((Object) ("Failed to get line for mic: " + this.micName));
				this.sink.onEnd();
				return;
			}

			AudioFormat fmt = line.getFormat();
			this.sink.onFormat(fmt);

			Logger.log((Object) "Checking init mic vol.");
			int level = -1;
			if (this.micId.longValue() != -1L) level = Native.getMicVolumeLevel(this.micId.longValue());
			Logger.log((Object) ("Got init mic vol: " + level));
			try
			{
				line.start();

				// Bytes per millisecond is truncated to int before scaling: a rate of 88 per ms at
				// 250 ms gives a 22000-byte buffer.
				byte[] bytes = new byte[(int)AudioUtils.getBytesPerMillisecond(fmt) * this.bufferMillis];

				// transition forces one pass even when level is -1. After that, the loop continues
				// only while the sink returns a value other than -1.
				boolean transition = true;

				int lineBufferSize = line.getBufferSize();

				while ((level != -1) || (transition)) {
					transition = false;

					for (int pos = 0; pos < bytes.length; ) {
						// Each call reads at most the line's buffer size, repeating until the
						// buffer is full.
						int count = Math.min(lineBufferSize, bytes.length - pos);
						int ret = line.read(bytes, pos, count);
						pos += ret;
					}

					int amplitude = AudioUtils.peakAmplitude(bytes, 0, bytes.length, fmt);
					int prior = level;
					level = this.sink.onAudioData(bytes, amplitude, level);

					if ((level != -1) && (prior != level) && (this.micId.longValue() != -1L))
					{
						// The line is paused and flushed around the native volume change, so audio
						// buffered from before the change is dropped.
						line.stop();
						line.flush();
						Native.setMicVolumeLevel(this.micId, level);
						line.start();
					}
				}
			}
			finally {
				line.stop();
				line.flush();
				this.lineProvider.closeLine(line);
			}
		}
		catch (Exception ex)
		{
			Logger.error(ex);
			this.sink.onEnd();
		}
	}
}
