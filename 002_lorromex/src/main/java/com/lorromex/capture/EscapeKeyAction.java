package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Escape key cancels the mic setup dialog, like the Cancel button.
 */
class EscapeKeyAction implements ActionListener {
    final MicSetup setup;

    EscapeKeyAction(MicSetup setup) {
        this.setup = setup;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        setup.dismiss();
    }
}
