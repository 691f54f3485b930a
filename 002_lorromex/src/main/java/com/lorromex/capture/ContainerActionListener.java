package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that wipes every annotation drawing on the container it was built with.
 */
class ContainerActionListener implements ActionListener {
	final AnnotationPlayImageContainer aipic;

	ContainerActionListener(AnnotationPlayImageContainer aipic) {
		this.aipic = aipic;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		aipic.clearDrawings();
	}
}
