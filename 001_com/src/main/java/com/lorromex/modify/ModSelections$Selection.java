/*
 * A serializable span of a timeline, given as a start and a length in milliseconds, with a type
 * and a hide flag. startMS and lenMS are package-private, so classes in the same package can
 * change them after construction.
 */
package com.lorromex.modify;

import java.io.Serializable;

public class ModSelections$Selection implements Serializable {
	private static final long serialVersionUID = 1L;
	long startMS;
	long lenMS;
	private ModSelections$Type type;
	private boolean hide;

	public ModSelections$Selection(long startMS, long lenMS, ModSelections$Type type) {
		this.startMS = startMS;
		this.lenMS = lenMS;
		this.type = type;
	}

	public long getStartMS() {
		return startMS;
	}

	public long getLenMS() {
		return lenMS;
	}

	public ModSelections$Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return "Selection Mod {startMS: " + startMS + " lenMS: " + lenMS + " type: " + type + " hide: " + hide + "}";
	}
}
