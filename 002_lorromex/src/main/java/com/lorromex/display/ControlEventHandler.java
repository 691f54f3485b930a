/*
 * Action callback that activates the player controls' media controller whenever any control is
 * pressed, whichever control it was.
 */
package com.lorromex.display;

class ControlEventHandler implements ActionCallback
{
	final PlayerControls controls;

	ControlEventHandler(PlayerControls controls)
	{
		this.controls = controls;
	}

	public void handle(DisplayItem pressedControl)
	{
		this.controls.mediaController.activate();
	}
}
