/*
 * Runs MicSetup's close when its window is asked to close, so the window's close button does the
 * same cleanup.
 */
package com.lorromex.capture;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MicSetupCloseListener extends WindowAdapter {
  final MicSetup setup;

  MicSetupCloseListener(MicSetup setup_) {
    setup = setup_;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    setup.close();
  }
}
