/*
 * Asks a Yes/No question through the toggle's controller and opens the URL in the browser only if
 * the result equals YES_OPTION. It is a Runnable so it can be queued.
 */
package com.lorromex.display;

import javax.swing.JOptionPane;

import com.lorromex.common.BrowserLauncher;

class ConfirmRunnable implements Runnable {
  final String message;
  final String url;
  final InternalAudioToggle toggle;

  ConfirmRunnable(InternalAudioToggle toggle, String message, String url) {
    this.toggle = toggle;
    this.message = message;
    this.url = url;
  }

  public void run() {
    int result = toggle.controller.showOptionDialog(message, new String[]{"Yes", "No"}, JOptionPane.YES_OPTION);
    if(result == JOptionPane.YES_OPTION) {
      BrowserLauncher.openUrl(url);
    }
  }
}
