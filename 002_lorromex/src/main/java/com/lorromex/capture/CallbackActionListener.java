package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that fires the container's callback.
 */
class CallbackActionListener implements ActionListener {
	final Frame2 frame;

	CallbackActionListener(Frame2 frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.frame.container.m_callback.fire();
	}
}
