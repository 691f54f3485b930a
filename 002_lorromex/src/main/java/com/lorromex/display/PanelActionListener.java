/*
 * Hides the held TooltipManager whenever any action event reaches this listener.
 */
package com.lorromex.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {

    final TooltipManager panel;

    PanelActionListener(final TooltipManager manager) {
        this.panel = manager;
    }

	public void actionPerformed(ActionEvent actionevent) {
        this.panel.hide();
    }
}
