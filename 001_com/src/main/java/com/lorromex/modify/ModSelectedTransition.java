/*
 * A mod driven by the args property of the sound effect file with the given name. The args take
 * the form start,end,label[,color], and end serves both as the mod's length and as the shift for
 * times at or after the selection start. The args are read and parsed again on each call.
 */
package com.lorromex.modify;

import com.lorromex.common.SoundEffect;

import java.awt.Color;

public class ModSelectedTransition extends BaseMod {

	/**
	 * Parse the transition line as a set of arguments.
	 */
	public static PlaybackRange parseArgs(String args) {
		PlaybackRange range = new PlaybackRange();
		// A null or empty argument string is rejected with IllegalArgumentException.
		if (args == null || args.length() == 0) {
			throw new IllegalArgumentException(
					"Transition with arg that doesn't look valid: " + args);
		}
		// "100,500,Fade,#FF0000" gives start 100, end 500, label Fade and a red colour. Fewer than
		// three parts throws ArrayIndexOutOfBoundsException, and a non-numeric start or end throws
		// NumberFormatException.
		String[] parts = args.split(",");
		range.start = Long.valueOf(parts[0]);
		range.end = Long.valueOf(parts[1]);
		range.label = parts[2];
		if (parts.length > 3) {
			range.color = Color.decode(parts[3]);
		}
		return range;
	}

	@Override
	public long getLength(String name) {
		return loadArgs(name).end;
	}

	@Override
	public boolean hasTrimFile(String name) {
		return SoundEffect.exists(name);
	}

	@Override
	public long adjustTime(String name, ModSelections$Selection selection, long time) {
		long extra = loadArgs(name).end;

		// With a start of 1000 and an end of 500, time 1001 stays 1001, 1000 becomes 1500, 1200
		// becomes 1700 and 900 stays 900.
		if (time == selection.getStartMS() + 1) {
			return time;
		}

		if (time < selection.getStartMS()) {
			return time;
		}
		return time + extra;
	}

	private static PlaybackRange loadArgs(String name) {
		return parseArgs((String)new SoundEffect(name).getProperty("args"));
	}

}
