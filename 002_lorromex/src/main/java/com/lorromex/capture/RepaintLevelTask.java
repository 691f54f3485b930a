package com.lorromex.capture;

/**
 * Repaints the level meter at once; meant to run on the event thread.
 */
class RepaintLevelTask implements Runnable {
	final LevelPanelOwner container;

	RepaintLevelTask(LevelPanelOwner container) {
		this.container = container;
	}

	@Override
	public void run() {
		this.container.panel.levelPanel.paint(this.container.panel.levelPanel
				.getGraphics());
	}
}
