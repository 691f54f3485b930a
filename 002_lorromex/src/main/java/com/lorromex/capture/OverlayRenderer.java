package com.lorromex.capture;

import com.lorromex.ImageSink;
import com.lorromex.modify.ZoomImageRenderer;
import com.lorromex.modify.ZoomInfo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Draws the zoomed frame, the colour swatch, the overlay image and the current tool icon onto each
 * output frame.
 */
class OverlayRenderer implements ImageSink {
	final Image overlay;
	final AnnotationPlayImageContainer aipic;

	OverlayRenderer(AnnotationPlayImageContainer aipic, Image overlay) {
		this.aipic = aipic;
		this.overlay = overlay;
	}

	@Override
	public void accept(BufferedImage output, boolean preview) {
		Graphics2D img2D = output.createGraphics();
		if (aipic.m_zoom != null) {
			// Both dimensions equal the current image size, so the zoom info maps the image onto
			// itself.
			Dimension zoomSize = new Dimension(
					this.aipic.m_currentImage.getWidth(),
					this.aipic.m_currentImage.getHeight());
			ZoomInfo info = ZoomInfo.computeFit(zoomSize, new Dimension(
					this.aipic.m_currentImage.getWidth(),
					this.aipic.m_currentImage.getHeight()));
			img2D.drawImage(
					new ZoomImageRenderer(info).render(this.aipic.m_image,
							aipic.m_zoom), 0, 0, output.getWidth(),
					output.getHeight(), null);
			// A zoom as wide as the image shows everything, so it is cleared and later frames draw
			// unzoomed.
			if (this.aipic.m_zoom.getWidth() == this.aipic.m_currentImage
					.getWidth())
				this.aipic.m_zoom = null;
		}
		img2D.setColor(this.aipic.m_drawColor);
		img2D.fillRect(this.aipic.m_annotatingShowColorRect.x,
				this.aipic.m_annotatingShowColorRect.y,
				this.aipic.m_annotatingShowColorRect.width,
				this.aipic.m_annotatingShowColorRect.height);
		// The overlay sits 5 pixels in from the left and bottom edges.
		img2D.drawImage(this.overlay, 5, output.getHeight()
				- this.overlay.getHeight(null) - 5, null);
		// Free drawing, a null shape, uses the free overlay icon; any shape not listed keeps it
		// too.
		Image tool = this.aipic.m_drawFreeOverlay;
		if (this.aipic.m_shapeDraw != null) {
			switch (aipic.m_shapeDraw) {
			case line:
				tool = aipic.m_drawLineOverlay;
				break;
			case oval:
				tool = aipic.m_drawOvalOverlay;
				break;
			case box:
				tool = aipic.m_drawBoxOverlay;
				break;
			case highlight:
				tool = aipic.m_drawFillOverlay;
				break;
			case arrow:
				tool = aipic.m_drawArrowOverlay;
				break;
			}
		}
		img2D.drawImage(tool, this.aipic.m_annotatingShowToolRect.x,
				this.aipic.m_annotatingShowToolRect.y, null);
	}
}
