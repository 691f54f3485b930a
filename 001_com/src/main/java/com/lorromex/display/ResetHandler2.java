/*
 * On press, resets the webcam controller, then rebuilds the controls, resizes and re-renders, and
 * refreshes the window, in that order.
 */
package com.lorromex.display;

class ResetHandler2 implements ButtonAction {

	final ControlBar controlBar;

	ResetHandler2(ControlBar controlBar) {
		this.controlBar = controlBar;
	}

	@Override
	public void onAction(ToolbarButton button) {
		controlBar.webCamController.reset();
		controlBar.rebuildControls();
		controlBar.resizeWindow();
		controlBar.renderImage();
		controlBar.window.refreshWindow();
	}

}
