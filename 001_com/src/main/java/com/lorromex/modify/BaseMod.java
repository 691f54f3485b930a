/*
 * Base class for the mods in this package, which override length, trim-file presence and time
 * adjustment.
 */
package com.lorromex.modify;

/**
 * Default mod behaviour: no length change and times pass through unchanged.
 */
public class BaseMod implements TimeSource {

	/**
	 * The name is split at dots. The first part picks the store and the second is the selection
	 * index, so "clip.2" gives entry 2 of clip's selections. A name without a dot throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric index throws NumberFormatException.
	 */
	public ModSelections$Selection getSelection(String name) {
		String[] parts = name.split("\\.");
		return (ModSelections$Selection) SelectionStore.getOrCreate(parts[0]).getSelections().get(Integer.valueOf(parts[1]));
	}

	@Override
	public long getLength(String name) {
		return 0;
	}

	@Override
	public boolean hasTrimFile(String name) {
		return false;
	}

	@Override
	public long adjustTime(String name, ModSelections$Selection selection, long time) {
		return time;
	}

}
