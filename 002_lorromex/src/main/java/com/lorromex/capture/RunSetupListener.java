/*
 * Action handler that reruns the microphone setup by calling runSetup on the held MicSetup.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunSetupListener implements ActionListener {
    final MicSetup setup;
    
    RunSetupListener(MicSetup setup) {
        this.setup = setup;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        setup.runSetup();
    }
}
