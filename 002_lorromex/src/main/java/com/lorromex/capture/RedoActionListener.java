package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that redoes the last undone annotation.
 */
class RedoActionListener implements ActionListener {
	final AnnotationPlayImageContainer aipic;

	RedoActionListener(AnnotationPlayImageContainer aipic) {
		this.aipic = aipic;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.aipic.redo();
	}
}
