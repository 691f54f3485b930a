package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel (the button or the Escape key) closes the mic setup dialog and puts the volume back to
 * its level on opening.
 */
class CancelButtonListener implements ActionListener {
    final MicSetup setup;

    CancelButtonListener(MicSetup setup) {
        this.setup = setup;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        setup.dismiss();
    }
}
