/*
 * A mod whose hasTrimFile returns true for every name. It otherwise behaves as BaseMod.
 */
package com.lorromex.modify;

public class AlwaysActiveMod extends BaseMod {

	@Override
	public boolean hasTrimFile(String name) {
		return true;
	}

}
