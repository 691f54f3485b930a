/*
 * Forwards every action event to the container's performSecondAction and discards the event; it is
 * the counterpart of the listener that calls performAction.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnnotationSecondActionListener implements ActionListener {
	final AnnotationPlayImageContainer container;

	AnnotationSecondActionListener(final AnnotationPlayImageContainer container) {
		this.container = container;
	}

	public void actionPerformed(final ActionEvent e) {
		container.performSecondAction();
	}
}
