/*
 * Action listener that dismisses its MicSetup on any action event and makes no use of the event's
 * details.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MicSetupListener
  implements ActionListener
{
  final MicSetup setup;

  MicSetupListener(MicSetup micSetup)
  {
    this.setup = micSetup;
  }

  public void actionPerformed(ActionEvent e) {
    this.setup.dismiss();
  }
}
