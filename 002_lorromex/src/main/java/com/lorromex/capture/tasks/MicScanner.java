/*
 * Finds microphones that deliver audio. It checks each available mixer that is not ignored and not
 * named like Bluetooth audio: it opens a line and probes it with LineReadCheck under a one-second
 * limit. Passing mixers are reported with their native volume, and completion is signalled at the
 * end. The static lock serializes scans across instances, and a failure on one mixer is logged
 * before moving to the next.
 */
package com.lorromex.capture.tasks;

import com.lorromex.Native;
import com.lorromex.capture.AudioDeviceManager;
import com.lorromex.capture.AudioLineManager;
import com.lorromex.common.AudioMixers;
import com.lorromex.common.Logger;
import com.lorromex.common.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.TargetDataLine;

public class MicScanner implements Runnable
{
	private static final Object lock = new Object();	
	private MicResultListener listener;
	private List ignoredMics = new ArrayList();

	public MicScanner(MicResultListener listener)
	{
		this.listener = listener;
	}

	public void run()
	{
		AudioDeviceManager recorder = new AudioLineManager();

		synchronized (lock) {
			Set mixerNames = AudioMixers.getAvailableMixers().keySet();

			for (String mixerName : (Set<String>)mixerNames)
			{
				if (this.ignoredMics.contains(mixerName))
				{
					Logger.log((Object) ("Skipping mic we're told to ignore: " + mixerName));
					continue;
				}
				if (mixerName.indexOf("Bluetooth Audio") != -1)
				{
					Logger.log((Object) ("Skipping mixer that looks like bluetooth audio: " + mixerName));
					continue;
				}

				Logger.log((Object) ("Testing mixer:" + mixerName));
				TargetDataLine line = null;
				try {
					line = recorder.openLine(mixerName);
					if (line == null) {
						Logger.log((Object) ("Failed to get target line for mic: " + mixerName));
						continue;
					}
					try
					{
						if (hasAudio(line))
						{
							int volPercent = -1;
							long micId = Native.findMicNativeId(mixerName);
							// A mixer without a native id is reported with volume -1.
							if (micId != -1)  volPercent = Native.getMicVolumeLevel(micId);

							Logger.log((Object) ("Calling back that we found audio in mic: " + mixerName));
							this.listener.onMicFound(mixerName, volPercent);
						} else
						{
							Logger.log((Object) ("Test failed for Audio in line so ignoring: " + mixerName));
						}
					}
					finally
					{
						// The line is closed whether or not the probe passed.
						recorder.closeLine(line);
					}
				} catch (Exception ex) {
					Logger.log((Object) ("Ignoring line after exception: " + ex));
				} 

			}

			this.listener.onScanComplete();
		}
	}

	private boolean hasAudio(final TargetDataLine line)
	{
		final AtomicBoolean audioFound = new AtomicBoolean(false);

		Thread lineCheck = new Thread(new LineReadCheck(this, line, audioFound));

		// The monitor is taken before the probe starts, and the probe must hold it to notify, so
		// the notify cannot slip in before wait begins.
		synchronized(audioFound) {
			lineCheck.start();

			try
			{
				// This waits at most one second; a timeout with no data leaves audioFound false.
				audioFound.wait(1000L);
			}
			catch (InterruptedException ex)
			{
				Logger.log((Object) "Inturrupted while waiting for audio bytes from line.");
			}
		}

		try
		{
			// The probe thread may still be blocked in read, so it is stopped before run closes
			// the line.
			ThreadUtil.stopThread(lineCheck, "AudioCheckThread", true);
		}
		catch (Exception stopEx)
		{
			Logger.log((Object) "Failed to stop mic check!!!");
			// If the probe can't be stopped, the mixer counts as silent.
			return false;
		}
		return audioFound.get();
	}
}
