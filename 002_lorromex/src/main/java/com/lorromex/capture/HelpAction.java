package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Help menu entry: shows the annotating help.
 */
class HelpAction implements ActionListener {
	final AnnotationPlayImageContainer aipic;

	HelpAction(AnnotationPlayImageContainer aipic) {
		this.aipic = aipic;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.aipic.showHelp();
	}
}
