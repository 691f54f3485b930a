package com.lorromex.display;

class SeekStepClickHandler implements ClickListener {
	SeekStepClickHandler(ControlBar controlbar) {
		controlBar = controlbar;
	}

	public void onClick(ToolbarButton toolbarbutton) {
		// Stops once the start reaches the end; otherwise 2500 ms steps to 3000 ms.
		if (controlBar.startTime >= controlBar.endTime)
			return;
		// step forward to the next whole second, capped at the end
		long l = (controlBar.startTime / 1000L + 1L) * 1000L;
		if (l > controlBar.endTime)
			l = controlBar.endTime;
		controlBar.webCamController.seek(l, false, controlBar.handler);
	}

	final ControlBar controlBar;
}
