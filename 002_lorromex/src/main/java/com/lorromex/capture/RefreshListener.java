/*
 * Action handler whose only effect is asking the container to show its color chooser.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {
    final AnnotationPlayImageContainer container;
    
    RefreshListener(AnnotationPlayImageContainer container) {
        this.container = container;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        container.showColorChooser();
    }
}
