/*
 * A button action that releases the control bar. The pressed button is not used.
 */
package com.lorromex.display;

class StopHandler implements ButtonAction {

	final ControlBar controlBar;

	StopHandler(ControlBar controlBar) {
		this.controlBar = controlBar;
	}

	@Override
	public void onAction(ToolbarButton button) {
		controlBar.release();
	}

}
