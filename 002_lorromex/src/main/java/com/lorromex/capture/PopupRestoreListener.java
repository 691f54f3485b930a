/*
 * Restores annotation state when the container's popup menu closes: mouse event recording is
 * suppressed unless the container captures the mouse while annotating, the popup reference is
 * dropped and the cursor restored; cancel and show events do nothing.
 */
package com.lorromex.capture;

import com.lorromex.MouseEventRecorder;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupRestoreListener implements PopupMenuListener {
    final AnnotationPlayImageContainer container;
    PopupRestoreListener(AnnotationPlayImageContainer container) {
        this.container = container;
    }
    
    @Override
    public void popupMenuCanceled(PopupMenuEvent event) {
        
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        MouseEventRecorder.setSuppressed(!container.m_captureMouseWhileAnnotating);
        container.m_popup = null;
        container.setCursor(container.m_cursor);
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        
    }
}
