/*
 * On each action event, the container zooms again at its stored previous point prevPt with false
 * as the second argument; the event itself is not used.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RepaintListener implements ActionListener {

    final AnnotationPlayImageContainer container;

    RepaintListener(AnnotationPlayImageContainer container) {
        this.container = container;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.container.zoomAt(this.container.prevPt, false);
    }

}
