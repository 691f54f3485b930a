package com.lorromex.modify;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ZoomSliderListener implements ChangeListener {
    final DrawOptionsPanel panel;

    ZoomSliderListener(DrawOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The label and preview update before listeners are told. Listeners get a scale factor, so
        // a slider value of 150 becomes 1.5.
        panel.zoomLabel.setText(panel.zoomSlider.getValue() + "%");
        panel.updatePreview();
        if (panel.zoomListener != null)
            panel.zoomListener.zoomChanged(panel.zoomSlider.getValue() / 100.0F);
    }
}
