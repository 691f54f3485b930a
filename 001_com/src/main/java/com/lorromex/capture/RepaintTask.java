/*
 * Repaints the container of the given PopupCloseListener when run, so the repaint can be queued.
 */
package com.lorromex.capture;

class RepaintTask implements Runnable {
	final PopupCloseListener owner;

	RepaintTask(final PopupCloseListener listener) {
		this.owner = listener;
	}

	public void run() {
		owner.container.repaint();
	}
}
