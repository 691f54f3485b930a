/*
 * Mirrors slider changes in the panel. The value text is updated first, then the preview is
 * repainted, and then the optional listener receives the integer value.
 */
package com.lorromex.modify;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeHandler implements ChangeListener {
    final DrawColorOptionsPanel panel;

    SliderChangeHandler(DrawColorOptionsPanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent e) {
        panel.valueText.setText(String.valueOf(panel.slider.getValue()));
        panel.repaintPreview();
        if (panel.listener != null)
            panel.listener.onValueChanged(panel.slider.getValue());

    }
}
