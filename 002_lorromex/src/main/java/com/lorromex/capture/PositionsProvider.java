package com.lorromex.capture;

import com.lorromex.FrameFileReader;
import com.lorromex.FrameSource;
import com.lorromex.FrameSource2;
import com.lorromex.ZoomSource;
import com.lorromex.common.MarkPositions;

/**
 * Opens a zoom-aware frame stream from the session directory and records it on the session.
 */
class PositionsProvider implements FrameSource2 {
	final MarkPositions positions;
	final CaptureController controller;

	PositionsProvider(CaptureController controller, MarkPositions positions) {
		this.controller = controller;
		this.positions = positions;
	}

	@Override
	public FrameSource openAt(long startTime) {
		// Each call replaces the session's zoom source with a new one starting at startTime.
		this.controller.session.zoomSource = new ZoomSource(new FrameFileReader(
				this.controller.session.directory, startTime), this.positions,
				startTime);
		return this.controller.session.zoomSource;
	}
}
