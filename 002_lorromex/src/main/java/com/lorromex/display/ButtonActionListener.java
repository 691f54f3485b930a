/*
 * Turns an action event into a call to the target's activate; the event's contents are not used.
 */
package com.lorromex.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {
  final ActionTarget target;

  ButtonActionListener(ActionTarget target) {
    this.target = target;
  }
  
  public void actionPerformed(ActionEvent event) {
    target.activate();
  }
}
