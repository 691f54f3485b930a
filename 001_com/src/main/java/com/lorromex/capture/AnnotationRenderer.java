/*
 * Paints the annotation chrome onto a destination frame. It draws an optional zoomed view of the
 * source image stretched over the whole frame, then a swatch of the current draw colour, then a
 * fixed overlay image near the lower-left corner, then the icon of the active draw tool. All state
 * is read from the shared container. The container's zoom rectangle is also cleared here once it
 * spans the full image width.
 */
package com.lorromex.capture;

import com.lorromex.FrameDecorator;
import com.lorromex.modify.ZoomInfo;
import com.lorromex.modify.ZoomRenderer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

class AnnotationRenderer implements FrameDecorator {
    final Image overlayImage;
    final AnnotationPlayImageContainer container;

    AnnotationRenderer(AnnotationPlayImageContainer annotationPlayImageContainer, Image image) {
        container = annotationPlayImageContainer;
        overlayImage = image;
    }

    public void render(BufferedImage dest, boolean saveOrDiscard) {
        Graphics2D graphics2d = dest.createGraphics();
        if (container.m_zoom != null) {
            // Both dimensions come from m_currentImage, so the fit maps the image onto its own
            // size.
            ZoomInfo zoominfo = ZoomInfo.computeFit(
                    new Dimension(container.m_currentImage.getWidth(), container.m_currentImage.getHeight()),
                    new Dimension(container.m_currentImage.getWidth(), container.m_currentImage.getHeight())
            );
            ZoomRenderer zoomrenderer = new ZoomRenderer(zoominfo);
            // The zoomed result is scaled to the full destination size, whatever size the zoom
            // produced.
            graphics2d.drawImage(zoomrenderer.zoom(container.m_image, container.m_zoom), 0, 0,
                    dest.getWidth(), dest.getHeight(), null);
            // Once the zoom rectangle is as wide as the image, it is dropped, so later renders
            // skip the zoom step entirely.
            if (container.m_zoom.getWidth() == container.m_currentImage.getWidth()) {
                container.m_zoom = null;
            }
        }
        // The swatch is drawn after the zoomed view, so it stays visible on top of it.
        graphics2d.setColor(container.m_drawColor);
        graphics2d.fillRect(container.m_annotatingShowColorRect.x, container.m_annotatingShowColorRect.y,
                container.m_annotatingShowColorRect.width, container.m_annotatingShowColorRect.height);
        // The overlay sits 5 pixels in from the left and bottom edges. With a destination height
        // of 600 and an overlay height of 40, it is drawn at y 555.
        graphics2d.drawImage(overlayImage, 5, dest.getHeight() - overlayImage.getHeight(null) - 5, null);
        // The freehand icon is the default when no shape tool is selected.
        Image image = container.m_drawFreeOverlay;
        if (container.m_shapeDraw != null) {
            // Cases 1 to 5 pick the line, oval, box, fill and arrow icons. Any other value keeps
            // the freehand icon.
            switch (y.a[container.m_shapeDraw.ordinal()]) {
                case 1:
                    image = container.m_drawLineOverlay;
                    break;
                case 2:
                    image = container.m_drawOvalOverlay;
                    break;
                case 3:
                    image = container.m_drawBoxOverlay;
                    break;
                case 4:
                    image = container.m_drawFillOverlay;
                    break;
                case 5:
                    image = container.m_drawArrowOverlay;
                    break;
            }
        }
        graphics2d.drawImage(image, container.m_annotatingShowToolRect.x, container.m_annotatingShowToolRect.y, null);
    }
}
