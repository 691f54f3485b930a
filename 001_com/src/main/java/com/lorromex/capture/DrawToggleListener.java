/*
 * Action listener that opens the container's colour chooser, the same action the C key triggers in
 * KeyShortcutHandler.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DrawToggleListener implements ActionListener {
    final AnnotationPlayImageContainer container;

    DrawToggleListener(AnnotationPlayImageContainer annotationPlayImageContainer) {
        container = annotationPlayImageContainer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        container.showColorChooser();
    }
}
