package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that fires the container's callback.
 */
class CallbackActionListener implements ActionListener {
	final ExitAction frame;

	CallbackActionListener(ExitAction frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.frame.container.m_callback.onStateReset();
	}
}
