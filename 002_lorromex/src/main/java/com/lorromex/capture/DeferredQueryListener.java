package com.lorromex.capture;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the tool menu on a later event-thread turn instead of inside the current action.
 */
class DeferredQueryListener implements ActionListener {
	final AnnotationPlayImageContainer aipic;

	DeferredQueryListener(AnnotationPlayImageContainer aipic) {
		this.aipic = aipic;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EventQueue.invokeLater(new QueryRunnable(this));
	}
}
