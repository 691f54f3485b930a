/*
 * Names of the state values a mod can hold. DelayMod reads the delay entry.
 */
package com.lorromex.modify;

public enum ModSelectedOverlayImg$StateValue {
	overlays, fadeinout, fadein, fadeout, delay, showmouse, dropshadow, textOptions, fillinanimation, dimValue, menuPosition;
}
