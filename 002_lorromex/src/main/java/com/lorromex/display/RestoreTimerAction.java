package com.lorromex.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows a floating window again once its owner is restored (after a short delay where the
 * platform needs one).
 */
class RestoreTimerAction implements ActionListener {

	final FloatingWindowStateListener listener;

	RestoreTimerAction(FloatingWindowStateListener listener) {
		this.listener = listener;
	}

	public void actionPerformed(ActionEvent event) {
		listener.restoreIfHidden();
	}
}
