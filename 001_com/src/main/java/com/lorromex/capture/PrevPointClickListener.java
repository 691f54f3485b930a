/*
 * On each action, passes the container, its prevPt as read at that moment, and false to the
 * container's static access$3600 helper.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrevPointClickListener implements ActionListener {
    final AnnotationPlayImageContainer container;

    PrevPointClickListener(AnnotationPlayImageContainer container) {
        this.container = container;
    }

    public void actionPerformed(ActionEvent actionevent) {
        AnnotationPlayImageContainer.access$3600(container, container.prevPt, false);
    }
}
