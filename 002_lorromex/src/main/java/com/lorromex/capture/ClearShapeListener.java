package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Returns to free drawing by clearing the shape tool and its saved choice, then reloads that
 * tool's settings.
 */
class ClearShapeListener implements ActionListener {
	final AnnotationPlayImageContainer aipic;

	ClearShapeListener(AnnotationPlayImageContainer aipic) {
		this.aipic = aipic;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.aipic.m_shapeDraw = null;
		this.aipic.m_annotatingState.remove("drawTool");
		this.aipic.m_annotatingState.save();
		this.aipic.loadDrawSettings();
	}
}
