package com.lorromex.capture;

import com.lorromex.modify.DrawOptionsPanel;

import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the color picked in the chooser in the drawing options' preview; it is applied when the
 * dialog's OK is pressed (ApplyDrawSettingsListener).
 */
class ColorChangeListener implements ChangeListener {
	final AnnotationPlayImageContainer aipic;
	final DrawOptionsPanel panel;
	final JColorChooser chooser;

	ColorChangeListener(AnnotationPlayImageContainer aipic, DrawOptionsPanel panel, JColorChooser chooser) {
		this.aipic = aipic;
		this.panel = panel;
		this.chooser = chooser;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		this.panel.setColor(this.chooser.getColor());
	}
}
