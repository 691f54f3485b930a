/*
 * Draws a caption label at the bottom of a frame image while the container is in the pause state.
 * Before it paints, it copies the pixels under the label, so that a later call with restore set
 * can paint them back. The container's labelBounds is cleared on every call and set again only
 * when a label is drawn. On each call the previous mouse listener is removed from the canvas, and
 * a new one is added for the new label.
 */
package com.lorromex.display;

import com.lorromex.FrameDecorator;
import com.lorromex.common.FormUtils;
import com.lorromex.common.ImageBlur;
import com.lorromex.common.OverlayMouseListener;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

class PauseLabelOverlay implements FrameDecorator {

	BufferedImage savedBackground;
	OverlayMouseListener overlayListener;
	final DisplayContainer container;

	PauseLabelOverlay(DisplayContainer container) {
		this.container = container;
	}

	public void drawPauseLabel(BufferedImage image, boolean restore) {
		if (image == null) {
			return;
		}
		Graphics2D graphics = (Graphics2D) image.getGraphics();
		if (graphics == null) {
			return;
		}
		// The saved pixels go back at the old bounds, so this must happen before labelBounds is
		// cleared below.
		if (restore && savedBackground != null && container.labelBounds != null) {
			graphics.drawImage(savedBackground, container.labelBounds.x,
					container.labelBounds.y, null);

			savedBackground = null;
		}
		if (overlayListener != null) {
			container.canvas.removeMouseListener(overlayListener);
			container.canvas.removeMouseMotionListener(overlayListener);
			overlayListener = null;
		}

		// When the state is not pause, the bounds stay null and the method returns with no label
		// and no listener.
		container.labelBounds = null;
		if (container.state.getState() != ScreencastFrameDisplay.State.pause) {
			return;
		}
		String caption = container.getCaptionText(container.currentTime, true);
		final Font font = new Font("arial", 1, 12);
		int padding = 10;
		int border = 3;
		// The width is the caption's pixel width plus 10 for padding and 3 for the border, and the
		// height is fixed at 27. A caption 100 px wide gives a label 113 px wide.
		int width = graphics.getFontMetrics(font).stringWidth(caption)
				+ padding + border;
		final JTextPane pane = new JTextPane();
		pane.setSize(width, 27);
		FormUtils.setHtml(pane, "<div style=\"padding:5px; font-weight:bold;\">"
				+ caption + "</div>", font);

		// The label is centred on centerX but never starts left of 0, and its bottom edge sits on
		// the bottom of the image. With centerX 50 and width 113, x = max(0, 50 - 56) = 0.
		container.labelBounds = new Rectangle(Math.max(0,
				container.centerX - pane.getWidth() / 2),
				image.getHeight() - pane.getHeight(),
				pane.getWidth(), pane.getHeight());

		savedBackground = null;
		// If the copy fails, the exception is ignored and savedBackground stays null, so the next
		// restore paints nothing back.
		try {
			savedBackground = ImageBlur.copyRegion(image, container.labelBounds.x,
					container.labelBounds.y, container.labelBounds.width,
					container.labelBounds.height);
		} catch (Exception e) {
		}
		// The background is filled white at 0.9 alpha using rule 3 (SRC_OVER). The old composite
		// is then restored, so the border is drawn opaque.
		Composite composite = graphics.getComposite();
		graphics.setComposite(AlphaComposite.getInstance(3, 0.9F));
		graphics.setColor(Color.WHITE);
		graphics.fillRect(container.labelBounds.x, container.labelBounds.y,
				container.labelBounds.width, container.labelBounds.height);
		graphics.setComposite(composite);
		graphics.setColor(new Color(2236962));
		graphics.drawRect(container.labelBounds.x, container.labelBounds.y,
				container.labelBounds.width - 1, container.labelBounds.height);
		// Translating to the label's corner lets the pane paint at its own origin inside the
		// label.
		graphics.translate(container.labelBounds.x, container.labelBounds.y);
		pane.paint(graphics);
		overlayListener = new PauseLabelMouseHandler(this, pane);
		container.canvas.addMouseListener(overlayListener);
		container.canvas.addMouseMotionListener(overlayListener);
	}

}
