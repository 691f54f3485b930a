package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zooms in at the last stored point.
 */
class PrevPointListener implements ActionListener {
    final AnnotationPlayImageContainer container;

    PrevPointListener(AnnotationPlayImageContainer annotationPlayImageContainer) {
        container = annotationPlayImageContainer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        container.zoomAt(container.prevPt, true);
    }
}
