/*
 * One step of a mod chain. CutMod reads id as the marks file and parses length as a number.
 */
package com.lorromex.modify;

import com.lorromex.ModType;

public class ModEntry {
	public String id;
	public ModType type;
	public String length;
	public long position;
	final ModChainParser owner;

	ModEntry(ModChainParser owner, String id, ModType type, String length, long position) {
		this.owner = owner;
		this.id = id;
		this.type = type;
		this.length = length;
		this.position = position;
	}
}
