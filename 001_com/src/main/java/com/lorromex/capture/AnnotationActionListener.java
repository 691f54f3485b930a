/*
 * Forwards every action event to the container's performAction and ignores the event itself, so
 * the container alone decides what happens.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnnotationActionListener implements ActionListener {
	final AnnotationPlayImageContainer container;

	AnnotationActionListener(final AnnotationPlayImageContainer container) {
		this.container = container;
	}

	public void actionPerformed(final ActionEvent e) {
		container.performAction();
	}
}
