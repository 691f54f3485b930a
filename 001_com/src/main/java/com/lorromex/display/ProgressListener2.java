package com.lorromex.display;

import com.lorromex.AnnotationModel;

import java.awt.EventQueue;

class ProgressListener2 implements AnnotationModel {

	final ToolbarButton button;
	final int index;
	final ControlBar controlBar;

	ProgressListener2(ControlBar controlBar, ToolbarButton button, int index) {
		this.controlBar = controlBar;
		this.button = button;
		this.index = index;
	}

	@Override
	public void onProgress(int value, final int width) {
		// Progress may arrive off the UI thread, so the resize is posted to the Swing event queue.
		EventQueue.invokeLater(new ResizeTask(this, value, width));
	}

}
