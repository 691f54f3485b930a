package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that closes the help overlay.
 */
class HideHelpListener implements ActionListener {
	final AnnotationPlayImageContainer aipic;

	HideHelpListener(AnnotationPlayImageContainer aipic) {
		this.aipic = aipic;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.aipic.m_showingHelp = false;
	}
}
