/*
 * PopupMenuListener that restores the annotation container when its popup closes. It suppresses
 * mouse-event recording unless the container captures the mouse while annotating, clears the popup
 * reference, restores the saved cursor and queues a RepaintTask on the event thread. Show and
 * cancel events do nothing.
 */
package com.lorromex.capture;

import java.awt.EventQueue;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class RepaintHost implements PopupMenuListener
{
    final AnnotationPlayImageContainer container;

    RepaintHost(AnnotationPlayImageContainer container)
    {
        this.container = container;
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent popupmenuevent)
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent popupmenuevent)
    {
        com.lorromex.MouseEventRecorder.setSuppressed(!container.m_captureMouseWhileAnnotating);
        container.m_popup = null;
        container.setCursor(container.m_cursor);
        EventQueue.invokeLater(new RepaintTask(this));
    }

    public void popupMenuCanceled(PopupMenuEvent popupmenuevent)
    {
    }
}
