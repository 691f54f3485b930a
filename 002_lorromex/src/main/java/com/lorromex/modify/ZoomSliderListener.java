/*
 * Handles opacity slider changes: shows the value as a percent, repaints the preview and, when a
 * callback is set, passes it on as a fraction, so 75 becomes 0.75.
 */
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
        panel.opacityValue.setText(panel.opacitySlider.getValue() + "%");
        panel.repaintPreview();
        if (panel.callback != null)
            panel.callback.setOpacity(panel.opacitySlider.getValue() / 100.0F);
    }
}
