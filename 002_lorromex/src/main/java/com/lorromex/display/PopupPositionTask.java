package com.lorromex.display;

/**
 * Moves the time window back to the slider when the player window moves.
 */
class PopupPositionTask implements Runnable {

	final PositionSliderBar bar;

	PopupPositionTask(PositionSliderBar bar) {
		this.bar = bar;
	}

	public void run() {
		if (bar.controls.htmlWindow != null)
			bar.controls.htmlWindow.reposition();
	}
}
