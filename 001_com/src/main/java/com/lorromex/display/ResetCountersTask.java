/*
 * Resets both pending counters to 0, reports the zeros to the sync and dip handlers, then moves
 * playback forward by the pending count read before the reset.
 */
package com.lorromex.display;

class ResetCountersTask implements Runnable {

	final DisplayContainer container;

	ResetCountersTask(DisplayContainer container) {
		this.container = container;
	}

	@Override
	public void run() {
		int pending = container.pendingCount;
		container.pendingCount = 0;
		container.pendingOther = 0;
		container.handleBadSync(container.pendingCount);
		container.handleBadDip(container.pendingOther);
		container.advancePlayback(container.currentTime + pending, false);
	}
}
