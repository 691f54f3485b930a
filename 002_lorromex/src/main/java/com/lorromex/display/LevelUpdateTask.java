package com.lorromex.display;

/**
 * Shows a new audio level on the level item, on the event thread.
 */
class LevelUpdateTask implements Runnable {

	final AudioLevelPainter painter;
	final int level;

	LevelUpdateTask(AudioLevelPainter painter, int level) {
		this.painter = painter;
		this.level = level;
	}

	public void run() {
		painter.currentLevel = level;
		painter.owner.renderControls();
		painter.owner.controlWindow.refresh();
	}
}
