/*
 * Clears a play container's cached images when the container's size really changes, and then
 * notifies the container's own resize listener. It compares each new size with the last size seen,
 * starting from the size at construction, and does all of this while holding the container's
 * monitor.
 */
package com.lorromex;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeListener implements ComponentListener
{

    Dimension lastSize;
    final PlayImageContainer container;

    ResizeListener(PlayImageContainer container)
    {
        this.container = container;
        lastSize = new Dimension(container.getWidth(), container.getHeight());
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        synchronized (container)
        {
            Dimension newSize = new Dimension(container.getWidth(), container.getHeight());
            // An event with the same width and height returns without touching the caches or the
            // listener.
            if (lastSize.equals(newSize))
            {
                return;
            }
            lastSize = newSize;
            container.m_image = null;
            container.m_imageWC = null;
            container.m_imageWCDropShaddow = null;
            container.m_wcLastDrawArea = null;
            if (container.m_resizeListener != null)
            {
                container.m_resizeListener.onResize();
            }
        }
    }

    @Override
    public void componentMoved(ComponentEvent e)
    { /* ignore */ }

    @Override
    public void componentShown(ComponentEvent e)
    { /* ignore */ }

    @Override
    public void componentHidden(ComponentEvent e)
    { /* ignore */ }

}
