/*
 * Runnable that writes the held text into the held text pane as HTML, through FormUtils, each time
 * it runs.
 */
package com.lorromex.capture;

import com.lorromex.common.FormUtils;

import javax.swing.JTextPane;

class FormTextUpdater implements Runnable {
    final JTextPane pane;
    final String text;
    final MicSetup setup;

    FormTextUpdater(MicSetup micSetup, JTextPane jtextpane, String s) {
        setup = micSetup;
        pane = jtextpane;
        text = s;
    }

    @Override
    public void run() {
        FormUtils.setHtml(pane, text);
    }
}
