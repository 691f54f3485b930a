/*
 * Action that zooms the container in on its stored previous point, passing true as zoomAt's second
 * argument.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrevPointClickListener implements ActionListener {
    final AnnotationPlayImageContainer container;
    PrevPointClickListener(AnnotationPlayImageContainer container) {
        this.container = container;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        container.zoomAt(container.prevPt, true);
    }
}
