/*
 * Collects the system's audio mixers that offer at least one target (input) line, keyed by display
 * name. The full mixer list is logged only on the first call in the JVM.
 */
package com.lorromex.common;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

public class AudioMixers
{

	private static boolean mixersListed = false;

	public static Map getAvailableMixers()
	{
		Map mixers = new HashMap();

		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		if (!mixersListed)
		{
			Logger.log("Available Mixers: " + mixerInfo.length);
		}

		for (int i = 0; i < mixerInfo.length; i++)
		{
			Mixer currentMixer = AudioSystem.getMixer(mixerInfo[i]);
			String mixerInfoS =
					"Mixer " + i + ": " + mixerInfo[i].getName() + " desc: " + mixerInfo[i].getDescription()
							+ " vend: " + mixerInfo[i].getVendor() + " ver: " + mixerInfo[i].getVersion();
			if (!mixersListed)
			{
				Logger.log(mixerInfoS);
			}
			Line.Info[] lineInfos = currentMixer.getTargetLineInfo();
			if (lineInfos.length > 0)
			{
				String mixerName = mixerInfo[i].getName();
				// A null or empty name is replaced by the mixer index. Mixers sharing a name
				// overwrite each other, and the later index wins.
				if (mixerName == null || mixerName.length() == 0) // fall back to the index
					mixerName = String.valueOf(i);
				// On Mac OS X before 10.5, names starting with "Mac OS X" are shown as "Built-in
				// Microphone".
				if (OsInfo.isMacOsX() && !OsInfo.isMacOsX105OrLater())
					if (mixerName.startsWith("Mac OS X"))
						mixerName = "Built-in Microphone";
				mixers.put(mixerName, currentMixer);
			}
		}

		mixersListed = true; // Make sure we only log the available mixers once per jvm session

		return mixers;
	}

}
