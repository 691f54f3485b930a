/*
 * Decorates a toolbar item by drawing the skin's middle image at the graphics origin, unscaled and
 * with no image observer.
 */
package com.lorromex.display;

import java.awt.Graphics;

class ImagePainter implements ItemDecorator
{
    final OptionSink window;
    final FrameSkin image;

    ImagePainter(OptionSink window, FrameSkin image)
    {
        this.window = window;
        this.image = image;
    }

    @Override
    public void decorate(ToolbarButton item, Graphics g)
    {
        g.drawImage(image.getMiddle(), 0, 0, null);
    }
}
