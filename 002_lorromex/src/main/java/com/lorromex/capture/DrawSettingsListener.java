package com.lorromex.capture;

import com.lorromex.modify.DrawOptionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the container's current draw width and opacity into the options panel so the panel starts
 * from the settings in use.
 */
class DrawSettingsListener implements ActionListener {
	final AnnotationPlayImageContainer aipic;
	final DrawOptionsPanel options;

	DrawSettingsListener(AnnotationPlayImageContainer aipic,
			DrawOptionsPanel options) {
		this.aipic = aipic;
		this.options = options;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.options.setWidth(this.aipic.m_drawWidth);
		this.options.setOpacity(this.aipic.m_drawOpacity);
	}
}
