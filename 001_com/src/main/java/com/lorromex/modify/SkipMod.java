/*
 * A mod that removes a selection's span. Its length is minus the span length, times inside the
 * span collapse to its start, and later times move back by the span length.
 */
package com.lorromex.modify;

public class SkipMod extends BaseMod {

	@Override
	public long getLength(String name) {
		return -getSelection(name).getLenMS();
	}

	@Override
	public boolean hasTrimFile(String name) {
		return getLength(name) != 0;
	}

	@Override
	public long adjustTime(String name, ModSelections$Selection selection, long time) {
		// With a start of 1000 and a length of 500, time 900 stays 900, 1200 becomes 1000 and 1700
		// becomes 1200. The result is never below 0.
		if (time < selection.getStartMS()) {
			return time;
		}
		if (time < selection.getStartMS() + selection.getLenMS()) {
			return selection.getStartMS();
		}
		return Math.max(0, time - selection.getLenMS());
	}

}
