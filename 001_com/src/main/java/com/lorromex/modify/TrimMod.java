/*
 * A mod that keeps only a selection's span, using the mark positions stored in the name + "-trim"
 * file. Its length is minus the marks' length, and times map to their offset within the span, held
 * between 0 and the span length.
 */
package com.lorromex.modify;

import com.lorromex.common.FileUtils;
import com.lorromex.common.MarkPositions;

import java.io.File;

public class TrimMod extends BaseMod {

	@Override
	public long getLength(String name) {
		return -loadMarkPositions(name).getLength();
	}

	@Override
	public boolean hasTrimFile(String name) {
		return trimFile(name).exists();
	}

	@Override
	public long adjustTime(String name, ModSelections$Selection selection, long time) {
		// With a start of 1000 and a length of 500, time 900 maps to 0, 1200 to 200 and 2000 to
		// 500.
		if (time < selection.getStartMS()) {
			return 0L;
		}
		if (time < selection.getStartMS() + selection.getLenMS()) {
			return time - selection.getStartMS();
		}
		return selection.getLenMS();
	}

	private MarkPositions loadMarkPositions(String name) {
		return MarkPositions.load(trimFile(name));
	}

	public static File trimFile(String name) {
		return FileUtils.getFile(name + "-trim");
	}

}
