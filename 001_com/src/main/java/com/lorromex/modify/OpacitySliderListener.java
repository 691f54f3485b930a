/*
 * When the opacity slider changes, updates the percentage label, repaints the preview and passes
 * the value as a fraction to the panel's listener, if one is set. A value of 40 shows "40%" and
 * sends 0.4.
 */
package com.lorromex.modify;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OpacitySliderListener implements ChangeListener {

	final DrawColorOptionsPanel panel;

	OpacitySliderListener(DrawColorOptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void stateChanged(ChangeEvent changeEvent) {
		panel.opacityValueLabel.setText(String.valueOf(panel.opacitySlider.getValue()) + "%");
		panel.repaintPreview();
		if (panel.listener != null) {
			panel.listener.onValueChanged(panel.opacitySlider.getValue() / 100f);
		}
	}

}
