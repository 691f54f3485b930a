/*
 * Adds a callback setter and an enabled check to Playback.
 */
package com.lorromex;

public interface Capturable extends Playback {
	public void setCallback(Callback callback);
	public boolean isEnabled();
}
