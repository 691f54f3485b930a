/*
 * Window adapter that calls close on the mic setup when its window is closing.
 */
package com.lorromex.capture;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
    final MicSetup owner;

    WindowCloseHandler(MicSetup micSetup) {
        owner = micSetup;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.close();
    }
}
