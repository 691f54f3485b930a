package com.lorromex.display;

/**
 * Places the time window again once its new text is in.
 */
class HtmlUpdateCallback implements Runnable {

	final PositionSliderBar bar;

	HtmlUpdateCallback(PositionSliderBar bar) {
		this.bar = bar;
	}

	public void run() {
		if (bar.controls.htmlWindow != null)
			bar.controls.htmlWindow.reposition();
	}
}
