/*
 * Declares ButtonAction, the four button states a captured mouse sample carries.
 */
package com.lorromex;

public class CapturedMouse {
	public enum ButtonAction {
		noAction, lDown, mDown, rDown
	}
}
