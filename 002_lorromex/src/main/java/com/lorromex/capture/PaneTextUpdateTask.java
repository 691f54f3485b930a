/*
 * Runnable that captures a pane and an HTML string and, when run, sets the pane's text through
 * FormUtils, so the update can be queued.
 */
package com.lorromex.capture;

import com.lorromex.common.FormUtils;

import javax.swing.JTextPane;

class PaneTextUpdateTask implements Runnable {
    final MicSetup setup;
    final JTextPane pane;
    final String text;
    PaneTextUpdateTask(MicSetup setup, JTextPane pane, String text) {
        this.setup = setup;
        this.pane = pane;
        this.text = text;
    }
    
    @Override
    public void run() {
        FormUtils.setHtmlText(pane, text);
    }
}
