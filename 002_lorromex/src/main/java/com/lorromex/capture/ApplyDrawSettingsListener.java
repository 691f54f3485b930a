package com.lorromex.capture;

import com.lorromex.modify.DrawOptionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the options panel's draw settings to the container, saves them and resumes capture.
 */
class ApplyDrawSettingsListener implements ActionListener {
	final AnnotationPlayImageContainer aipic;
	final DrawOptionsPanel options;

	ApplyDrawSettingsListener(AnnotationPlayImageContainer aipic,
			DrawOptionsPanel options) {
		this.aipic = aipic;
		this.options = options;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.aipic.m_drawSame = this.options.isUseSameSettings();
		this.aipic.m_annotatingState.set("drawSame", aipic.m_drawSame);
		this.aipic.m_drawColor = this.options.getColor();
		this.aipic.m_drawWidth = this.options.getWidth();
		aipic.saveDrawSettings();
		// Dropping the chooser reference lets a later request build a new one.
		this.aipic.m_drawColorChooser = null;
		aipic.resumeCapture();
		aipic.setCursor(aipic.m_cursor);
		aipic.repaint();
	}
}
