/*
 * Closes the draw colour chooser without applying any choice: it clears and removes the chooser
 * and restores the cursor.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DrawChooserCloseListener implements ActionListener {
    final AnnotationPlayImageContainer container;

    DrawChooserCloseListener(AnnotationPlayImageContainer annotationPlayImageContainer) {
        container = annotationPlayImageContainer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        container.m_drawColorChooser = null;
        container.removeDrawChooser();
        container.setCursor(container.m_cursor);
        // KeyShortcutHandler ignores Escape releases that arrive within 1000 ms of this stamp.
        container.m_lastClosedDrawChooser = System.currentTimeMillis();
    }
}
