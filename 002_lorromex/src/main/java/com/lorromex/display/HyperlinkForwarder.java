/*
 * Relays each hyperlink event to the floating window's current listener.
 */
package com.lorromex.display;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkForwarder implements HyperlinkListener {

    final HtmlFloatingWindow window;

    HyperlinkForwarder(HtmlFloatingWindow window) {
        this.window = window;
    }

    public void hyperlinkUpdate( HyperlinkEvent event ) {
            // The listener is read on each event, so it may be set or swapped later; while it is
            // null the event is dropped.
            if( window.m_hyperlinkListener != null )
                window.m_hyperlinkListener.hyperlinkUpdate(event);
    }
}
