/*
 * Turns every key-state callback into a new KeyPress and offers it to the recorder's
 * pendingReleases queue.
 */
package com.lorromex;

class KeyPressForwarder implements KeyStateListener
{
	
	KeyPressForwarder(MouseEventRecorder recorder)
	{
		this.recorder = recorder;
	}
	final MouseEventRecorder recorder;
	
	
	
	@Override
	public void onKeyState(int keyCode, boolean shift, boolean control, boolean alt)
	{
		recorder.pendingReleases.offer(new KeyPress(keyCode, shift, alt, control));
	}
	
}
