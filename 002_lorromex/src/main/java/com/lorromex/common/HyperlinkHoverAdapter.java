package com.lorromex.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes each mouse exit on to FormUtils.hoverListener when one is set; the listener is shared by
 * every adapter.
 */
class HyperlinkHoverAdapter extends MouseAdapter
{
    final HyperlinkHandler owner;

    HyperlinkHoverAdapter(HyperlinkHandler owner)
    {
        super();
        this.owner=owner;

    }


    public void mouseExited(MouseEvent evt)
    {
        if (FormUtils.hoverListener != null)
        {
            FormUtils.hoverListener.onExit();
        }
    }
}
