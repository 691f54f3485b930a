/*
 * Close handler for the drawing color chooser: drops the container's chooser reference, resumes
 * capture, restores the saved cursor and stamps the close time in milliseconds.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseDrawChooserListener implements ActionListener {
    final AnnotationPlayImageContainer container;
    CloseDrawChooserListener(AnnotationPlayImageContainer container) {
        this.container = container;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        container.m_drawColorChooser = null;
        container.resumeCapture();
        container.setCursor(container.m_cursor);
        container.m_lastClosedDrawChooser = System.currentTimeMillis();
    }
}
