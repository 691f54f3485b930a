/*
 * Displays a playback frame scaled to fit an AWT panel, with an optional webcam overlay and the
 * captured cursor drawn on top. setImage letterboxes each screen frame into m_image over a cached
 * striped backdrop and records the scale and margins. renderOffScreen then composes m_image, the
 * webcam picture with its drop shadow, and the cursor into m_offScreen, and paint copies that
 * buffer to the screen after optional decoration. Webcam areas are kept in panel coordinates
 * together with the scale and margins they were set under, so later scale or frame-size changes
 * can map them back and forth. The frame setters render and paint at once on the calling thread.
 */
package com.lorromex;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.lorromex.common.ImageBlur;
import com.lorromex.common.Log;

public class PlayImageContainer extends Panel {

	/**
	 * Cached copy of the gray striped backdrop, reused while its size matches m_image so that old
	 * webcam shadows and cursors are wiped.
	 */
	protected BufferedImage m_backgroundImage;

	/**
	 * Panel-sized image holding the letterboxed screen frame, created at the panel size on the
	 * first usable setImage call.
	 */
	public BufferedImage m_image;

	/**
	 * Size of the last full-size screen frame passed to setImage.
	 */
	protected Dimension m_origSize;

	/**
	 * Webcam frame at its captured size; m_imageWC is this frame scaled to the size of m_wcArea.
	 */
	protected BufferedImage m_imageFullSizeWC;

	protected BufferedImage m_imageWC;

	/**
	 * Area requested before any screen image existed, in full-size frame coordinates; setImage
	 * applies it once the scale and margins are known.
	 */
	protected Rectangle m_wcAreaWaiting = null;

	/**
	 * Webcam area in panel coordinates: full-size coordinates times m_scale, plus the margins.
	 */
	protected Rectangle m_wcArea = null;

	/**
	 * Last area the webcam was drawn at; while it is null, the drop shadow is drawn even on
	 * partial redraws.
	 */
	protected Rectangle m_wcLastDrawArea = null;

	/**
	 * Shadow built from m_imageWC; setWebCamArea clears it so it is rebuilt at the new size.
	 */
	protected BufferedImage m_imageWCDropShaddow;

	/**
	 * Scale and margins in effect when m_wcArea was last computed, used to map the area back to
	 * full-size coordinates.
	 */
	protected float m_wcAreaSetScale;

	protected int m_wcAreaSetScaleX;

	protected int m_wcAreaSetScaleY;

	protected int m_wcMaxWidth = 0;

	/**
	 * Frame size in effect when m_wcArea was set; only the width is compared by setImage to detect
	 * a change of source resolution.
	 */
	protected int m_wcAreaSetImgW;

	protected int m_wcAreaSetImgH;

	protected long m_lastFramePos;

	protected TimedValue<MouseState> m_capturedMouse;

	/**
	 * Back buffer composed by renderOffScreen and copied to the screen by paint.
	 */
	protected BufferedImage m_offScreen;

	protected MouseRenderer m_drawMouse;

	protected boolean m_showWebCam = true;

	/**
	 * Scale from the full-size frame to the panel, followed by the left and top letterbox margins.
	 */
	protected float m_scale = 1;

	protected int m_scaleX;

	protected int m_scaleY;

	/**
	 * When true, renderOffScreen redraws the whole frame; otherwise it restores only the cursor's
	 * old and new bounds.
	 */
	protected boolean m_needsFullDraw;

	/**
	 * Cursor as last drawn, already scaled to panel size, so that a partial redraw can erase its
	 * bounds.
	 */
	private TimedValue<MouseState> m_lastDrawnMouse;

	private Object m_renderHint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;

	private boolean m_paused;

	/**
	 * Set by renderOffScreen and cleared by paint; the decorator receives its negation.
	 */
	private boolean m_updatedOffScreen;

	private ImageResizer m_resizer;

	WebCamAreaListener m_webCamAreaListener;

	private OverlayListener m_listener;

	ResizeListener m_resizeListener;

	private FrameDecorator m_decorator;

	/**
	 * Registers the webcam-area mouse handler for clicks and motion, and a handler for component
	 * resize events.
	 */
	public PlayImageContainer() {
		m_drawMouse = new MouseRenderer();

		WebCamAreaMouseHandler mouser = new WebCamAreaMouseHandler(this);
		addMouseListener(mouser);
		addMouseMotionListener(mouser);

		ComponentResizeHandler resizer = new ComponentResizeHandler(this);
		this.addComponentListener(resizer);
	}

	public BufferedImage getImage() {
		return m_image;
	}

	/**
	 * Queues a full redraw on the AWT event thread.
	 */
	public void scheduleRepaint() {
		EventQueue.invokeLater(new RepaintTask(this));	
	}

	

	public void setDecorator(FrameDecorator decorator) {
		m_decorator = decorator;
	}

	public void setWebCamMaxWidth(int width) {
		m_wcMaxWidth = width;
	}

	/**
	 * Converts an area in full-size frame coordinates to panel coordinates with the current scale
	 * and margins; for example, x 100 at scale 0.5 with margin 20 becomes 70.
	 */
	public void setWebCamArea(Rectangle area) {
		if (m_image == null) {
			// Called before the image has been set
			m_wcAreaWaiting = area; // Set it later with real rect
			return;
		}

		m_wcArea = new Rectangle();
		m_wcArea.x = (int) (area.x * m_scale) + m_scaleX;
		m_wcArea.y = (int) (area.y * m_scale) + m_scaleY;
		m_wcArea.width = (int) (area.width * m_scale);
		m_wcArea.height = (int) (area.height * m_scale);
		m_wcAreaSetScale = m_scale;
		m_wcAreaSetScaleX = m_scaleX;
		m_wcAreaSetScaleY = m_scaleY;
		// Records the frame size so that setImage can remap the area when the source resolution
		// changes.
		m_wcAreaSetImgH = m_origSize.height;
		m_wcAreaSetImgW = m_origSize.width;
		m_imageWCDropShaddow = null;
	}

	public void setWebCamAreaListener(WebCamAreaListener listener) {
		m_webCamAreaListener = listener;
	}

	public void setResizeListener(ResizeListener listener) {
		m_resizeListener = listener;
	}

	public void setCursorVisible(boolean show) {
		m_drawMouse.setVisible(show);
	}

	public void setCursorHighlighted(boolean on) {
		m_drawMouse.setHighlighted(on);

	}

	/**
	 * Re-renders so that the red corner marker on the webcam appears or disappears.
	 */
	public void setPaused(boolean paused) {
		m_paused = paused;
		renderOffScreen();
		paint(getGraphics());
	}

	public CaptureListener createWebCamSource() {
		return new WebCamSource(this);
	}

	public CaptureListener createScreenSource() {
		return new ScreenSource(this);
	}

	public CaptureListener createCursorSource() {
		return new CursorSource(this);
	}

	/**
	 * A null frame or value clears the webcam and forces a full redraw, so the old overlay is
	 * painted over.
	 */
	public void setWebCamFrame(TimedValue<BufferedImage> frameFullSize) {
		try {
			if (frameFullSize == null || frameFullSize.getValue() == null) {
				m_imageFullSizeWC = null;
				m_imageWC = null;
				m_needsFullDraw = true;
				renderOffScreen();
				paint(getGraphics());
				return;
			}

			// The full-size frame is kept even while an area is pending, so setImage can render it
			// once the area is applied.
			m_imageFullSizeWC = frameFullSize.getValue();

			if (m_wcAreaWaiting != null) {
				// Not ready to receive webcam images because the background
				// image has yet to be set.
				return;
			}

			// When the panel scale has changed since the area was set, the area is mapped back
			// through the old scale and margins and forward through the new ones; for example, x
			// 70 with old margin 20 and scale 0.5 is 100 at full size, which becomes 65 at scale
			// 0.25 and margin 40.
			if (m_wcAreaSetScale != m_scale) {
				m_wcArea.x = (int) (((m_wcArea.x - m_wcAreaSetScaleX) / m_wcAreaSetScale) * m_scale)
						+ m_scaleX;
				m_wcArea.y = (int) (((m_wcArea.y - m_wcAreaSetScaleY) / m_wcAreaSetScale) * m_scale)
						+ m_scaleY;
				m_wcArea.width = (int) ((m_wcArea.width / m_wcAreaSetScale) * m_scale);
				m_wcArea.height = (int) ((m_wcArea.height / m_wcAreaSetScale) * m_scale);
				m_wcAreaSetScale = m_scale;
				m_wcAreaSetScaleX = m_scaleX;
				m_wcAreaSetScaleY = m_scaleY;
			}

			m_imageWC = ImageFrameWriter.scaleImageWithHint(m_imageFullSizeWC,
					m_wcArea.getSize(),
					false,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			renderOffScreen();
		} catch (Exception ex) {
			// Any failure is logged and the paint step is skipped.
			Log.logException(ex);
			return;
		}

		paint(getGraphics());

	}

	/**
	 * A null value is ignored by setImage, but the off-screen buffer is still re-rendered from the
	 * previous image.
	 */
	public void setFrame(TimedValue<BufferedImage> frameFullSize) {
		try {
			m_lastFramePos = frameFullSize.getTimestamp();
			setImage(frameFullSize.getValue());

			renderOffScreen();
		} catch (Exception ex) {
			Log.logException(ex);
			return;
		}

		paint(getGraphics());

	}

	public void setCapturedMouse(TimedValue<MouseState> frameFullSize) {
		try {
			// Stored at full size; renderOffScreen scales it by m_scale when drawing.
			m_capturedMouse = frameFullSize;
			renderOffScreen();
		} catch (Exception ex) {
			Log.logException(ex);
			return;
		}

		paint(getGraphics());
	}

	@Override
	public void update(Graphics g) {
		// Routes updates straight to paint, which redraws everything from the back buffer.
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		if (g == null)
			return;

		// The buffer is rebuilt when it is missing or no longer matches the panel size.
		if (m_offScreen == null || m_offScreen.getWidth(null) != getWidth()
				|| m_offScreen.getHeight(null) != getHeight()) {
			renderOffScreen();
		}

		if (m_decorator != null) {
			try {
				// The second argument tells the decorator whether the buffer is unchanged since
				// the last paint.
				m_decorator.decorate(m_offScreen, !m_updatedOffScreen);
			} catch (Exception ex) {
				Log.logError("Failed to decorate the PIC.", ex);
			}
		}

		g.drawImage(m_offScreen, 0, 0, null);

		m_updatedOffScreen = false;
	}

	/**
	 * Letterboxes a full-size frame into m_image, records m_scale and the margins, then reapplies
	 * any pending or outdated webcam area.
	 */
	public synchronized void setImage(BufferedImage imageFullSize) {

		if (imageFullSize == null) {
			// Just ignore and go on
			return;
		}

		m_origSize = new Dimension(imageFullSize.getWidth(),
				imageFullSize.getHeight());

		// m_origSize has already been updated even when this returns early for a zero-size panel.
		if (getWidth() <= 0 || getHeight() <= 0) {
			// Return and wait for a resize event.
			return;
		}

		// createImage returns null while the component is not displayable, which is why the check
		// below follows.
		if (m_image == null) {
			m_image = (BufferedImage) createImage(getWidth(), getHeight());
		}

		if (m_image == null) {
			Log.warn("Failed to create image!");
			return;
		}

		float aspectRatio = ((imageFullSize.getWidth() * 1.0f) / imageFullSize
				.getHeight());
		int actualWidth, actualHeight;

		m_scale = 1;

		float hScale = (getWidth() * 1.0f) / imageFullSize.getWidth();
		float vScale = (getHeight() * 1.0f) / imageFullSize.getHeight();

		// Frames that fit are drawn at native size and are never enlarged; otherwise the smaller
		// of the two scales is used, so the whole frame fits.
		if (vScale >= 1.0 && hScale >= 1.0) {
			// Image area size is greater than size of original, just draw it
			// as-is
			actualWidth = imageFullSize.getWidth();
			actualHeight = imageFullSize.getHeight();

		} else {
			// The scales are compared at three decimal places; for example, a 1920x1080 frame in
			// an 800x600 panel gives hScale 0.4167 and vScale 0.5556, so the horizontal branch
			// gives a height of 450 and a width of about 800.
			if (((int) (vScale * 1000)) < ((int) (hScale * 1000))) {
				// vScale is smaller
				actualWidth = (int) (imageFullSize.getWidth() * vScale);
				actualHeight = (int) (actualWidth / aspectRatio);

				// Rounding can leave the height one pixel short of the panel, so it is snapped to
				// the full height.
				if (actualHeight == (m_image.getHeight(null) - 1)) {
					// Jump straight to the screen size
					actualHeight = m_image.getHeight(null);
				}

				m_scale = vScale;
			} else {
				// hScale is smaller
				actualHeight = (int) (imageFullSize.getHeight() * hScale);
				actualWidth = (int) (actualHeight * aspectRatio);

				if (actualWidth == (m_image.getWidth(null) - 1)) {
					// Jump straight to the screen size
					actualWidth = m_image.getWidth(null);
				}

				m_scale = hScale;
			}
		}

		// The margins center the frame; for example, a height of 450 in 600 gives a top margin of
		// 75.
		int actualMarginX = (getWidth() - actualWidth) / 2;
		int actualMarginY = (getHeight() - actualHeight) / 2;

		Graphics2D g2d = (Graphics2D) m_image.getGraphics();

		// Reusing the cached backdrop erases old webcam shadows and cursors before the frame is
		// redrawn.
		if (m_backgroundImage != null
				&& m_backgroundImage.getWidth() == m_image.getWidth()
				&& m_backgroundImage.getHeight() == m_image.getHeight()) {
			// Need to clear out old wc rect shadow and cursor
			g2d.drawImage(m_backgroundImage, 0, 0, null);
		} else {
			g2d.setColor(Color.GRAY.darker());
			g2d.fillRect(0, 0, m_image.getWidth(null), m_image.getHeight(null));

			Composite originalComposite = g2d.getComposite();

			AlphaComposite alphaComposite = AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.1f);
			g2d.setComposite(alphaComposite);

			g2d.setColor(Color.BLACK);

			// Draws diagonal lines every 10 pixels at 10 percent opacity across the whole panel;
			// the result is then cached as the backdrop.
			for (int x = 10; x < (m_image.getWidth() + m_image.getHeight()); x += 10) {
				g2d.drawLine(x, 0, 0, x);
			}

			g2d.setComposite(originalComposite);

			m_backgroundImage = ImageBlur.copyImage(m_image);
		}

		BufferedImage imageResized = imageFullSize;
		// Without a resizer, the full-size frame is scaled by drawImage below, using the bilinear
		// hint.
		if (m_resizer != null) {
			imageResized = m_resizer
					.resize(imageFullSize, actualWidth, actualHeight);
		}

		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, m_renderHint);

		if (actualWidth == imageResized.getWidth()
				&& actualHeight == imageResized.getHeight()) {
			g2d.drawImage(imageResized, actualMarginX, actualMarginY, null);
		} else {
			g2d.drawImage(imageResized, actualMarginX, actualMarginY,
					actualWidth, actualHeight, null);
		}

		g2d.dispose();

		// The margins are stored after drawing; the webcam-area code below and renderOffScreen
		// both rely on them.
		m_scaleX = actualMarginX;
		m_scaleY = actualMarginY;

		// A new frame invalidates partial cursor updates, so the next render redraws everything.
		m_needsFullDraw = true;

		// A pending area is applied now that the scale and margins exist, and the stored webcam
		// frame is re-rendered at the new size; if no webcam frame was stored, this clears the
		// overlay instead.
		if (m_wcAreaWaiting != null) {
			setWebCamArea(m_wcAreaWaiting);
			m_wcAreaWaiting = null;
			setWebCamFrame(new EmptyFrame<BufferedImage>(m_imageFullSizeWC, 0));
		}

		// Rescale the webcam area and keep it inside the image
		if (m_imageFullSizeWC != null
				&& (m_wcAreaSetScale != m_scale || m_wcAreaSetImgW != m_origSize.width)
				&& m_wcArea != null) {
			// Maps the panel-space area back to full-size coordinates of the frame it was set
			// under, then scales it by the width ratio to the new frame; for example, x 70 set
			// with margin 20 and scale 0.5 is 100, and a frame width change from 1280 to 1920
			// moves it to 150.
			Rectangle oldFullSizeImageWebCam = new Rectangle();
			oldFullSizeImageWebCam.x = (int) (((m_wcArea.x - m_wcAreaSetScaleX) / m_wcAreaSetScale));
			oldFullSizeImageWebCam.y = (int) (((m_wcArea.y - m_wcAreaSetScaleY) / m_wcAreaSetScale));

			oldFullSizeImageWebCam.width = (int) (m_wcArea.width / m_wcAreaSetScale);
			oldFullSizeImageWebCam.height = (int) (m_wcArea.height / m_wcAreaSetScale);

			float fullSizeScale = ((m_origSize.width * 1.0f) / m_wcAreaSetImgW);

			oldFullSizeImageWebCam.x *= fullSizeScale;
			oldFullSizeImageWebCam.y *= fullSizeScale;

			oldFullSizeImageWebCam.width *= fullSizeScale;
			oldFullSizeImageWebCam.height *= fullSizeScale;

			if (oldFullSizeImageWebCam.width > m_imageFullSizeWC.getWidth()) {
				// Area wider than the webcam image, clamp to the image size
				oldFullSizeImageWebCam.width = m_imageFullSizeWC.getWidth();
				oldFullSizeImageWebCam.height = m_imageFullSizeWC.getHeight();
			}

			// An area that spills past the right or bottom edge is pulled inside with a 10-pixel
			// gap; for example, a width of 300 in a 1920-wide frame gives x 1610.
			if (((oldFullSizeImageWebCam.x + oldFullSizeImageWebCam.width) > m_origSize.width)
					|| ((oldFullSizeImageWebCam.y + oldFullSizeImageWebCam.height) > m_origSize.height)) {
				if (oldFullSizeImageWebCam.x + oldFullSizeImageWebCam.width > m_origSize.width) {
					oldFullSizeImageWebCam.x = m_origSize.width
							- oldFullSizeImageWebCam.width - 10;
				}

				if (oldFullSizeImageWebCam.y + oldFullSizeImageWebCam.height > m_origSize.height) {
					oldFullSizeImageWebCam.y = m_origSize.height
							- oldFullSizeImageWebCam.height - 10;
				}
			}

			// The listener is called without a null check, so it must be set whenever a webcam
			// frame and area exist.
			m_webCamAreaListener.webCamAreaChanged(oldFullSizeImageWebCam);

			setWebCamArea(oldFullSizeImageWebCam);
			setWebCamFrame(new EmptyFrame<BufferedImage>(m_imageFullSizeWC, 0));
		}
	}

	/**
	 * Composes m_image, the overlay, the webcam and the cursor into m_offScreen; it does nothing
	 * until both m_image and a non-empty panel exist.
	 */
	public synchronized void renderOffScreen() {
		if (m_image == null) {
			return;
		}

		if (getWidth() <= 0 || getHeight() <= 0) {
			// Return and wait for a resize event.
			return;
		}

		if (m_offScreen == null
				|| m_offScreen.getWidth(null) != getWidth()
				|| m_offScreen.getHeight(null) != getHeight()) {
			m_offScreen = (BufferedImage) createImage(getWidth(), getHeight());
		}

		if (m_offScreen == null) {
			return;
		}

		m_updatedOffScreen = true;

		BufferedImage imageToDraw = m_image;

		Graphics2D g2 = (Graphics2D) m_offScreen.getGraphics();

		// On a partial redraw, only the getBoundsAt and getBounds areas of the last drawn cursor
		// are restored from m_image, each through a clip offset by the margins.
		if (!m_needsFullDraw) {
			// Need to clear out old cursor rect
			if (m_lastDrawnMouse != null) {
				Rectangle oldCursorRect = m_drawMouse.getBoundsAt(
						m_lastDrawnMouse, 0);
				if (oldCursorRect != null) {
					g2.setClip(oldCursorRect.x + m_scaleX, oldCursorRect.y
							+ m_scaleY, oldCursorRect.width,
							oldCursorRect.height);

					g2.drawImage(imageToDraw, 0, 0, null);

					if (m_listener != null) {
						m_listener.paintOverlay(g2);
					}
				}

				// Then draw over with any new mouse
				Rectangle cursorRect = m_drawMouse
						.getBounds(m_lastDrawnMouse);
				if (cursorRect != null) {
					g2.setClip(cursorRect.x + m_scaleX, cursorRect.y + m_scaleY,
							cursorRect.width, cursorRect.height);

					g2.drawImage(imageToDraw, 0, 0, null);

					if (m_listener != null) {
						m_listener.paintOverlay(g2);
					}
				}
			}

		} else {
			g2.drawImage(imageToDraw, 0, 0, null);
			if (m_listener != null) {
				m_listener.paintOverlay(g2);
			}
		}

		// Later drawing is clipped to the letterboxed frame, so the webcam and cursor never spill
		// into the margins.
		g2.setClip(m_scaleX, m_scaleY, (int) (m_origSize.width * m_scale),
				(int) (m_origSize.height * m_scale));

		if (m_showWebCam && m_imageWC != null) {
			if (m_imageWCDropShaddow == null) {
				m_imageWCDropShaddow = ImageBlur.createDropShadow(m_imageWC, 10);
			}

			// The shadow is drawn only on a full redraw or on the first webcam draw; the webcam
			// image itself is drawn every time.
			if (m_needsFullDraw || m_wcLastDrawArea == null) {
				Point shaddowOrigin = ImageBlur.getShadowOrigin(m_wcArea.getLocation(), 10);

				g2.drawImage(m_imageWCDropShaddow, shaddowOrigin.x,
						shaddowOrigin.y, null);
			}

			g2.drawImage(m_imageWC, m_wcArea.x, m_wcArea.y, null);

			m_wcLastDrawArea = m_wcArea;

			// A red triangle with 20-pixel sides in the webcam's bottom-right corner marks a pause
			// or a non-default cursor.
			if (m_paused
					|| getCursor().getType() != Cursor.DEFAULT_CURSOR) {
				g2.setColor(Color.RED);
				g2.fillPolygon(new int[] { m_wcArea.x + m_wcArea.width,
						m_wcArea.x + m_wcArea.width,
						(m_wcArea.x + m_wcArea.width) - 20, },
						new int[] { m_wcArea.y + m_wcArea.height - 20,
								m_wcArea.y + m_wcArea.height,
								m_wcArea.y + m_wcArea.height, }, 3);
			}
		}

		if (m_capturedMouse != null) {
			// The cursor is drawn in frame space shifted by the margins and scaled by m_scale; the
			// scaled copy is kept for erasing on the next partial redraw.
			g2.translate(m_scaleX, m_scaleY);

			TimedValue<MouseState> scaledMouse = m_capturedMouse.withValueAndTime(
					m_capturedMouse.getValue().scale(m_scale),
					m_capturedMouse.getTimestamp());

			m_lastDrawnMouse = scaledMouse;

			m_drawMouse.draw(g2, scaledMouse);
		}

		// The next call defaults to a partial redraw unless a setter requests a full one.
		m_needsFullDraw = false;

		g2.dispose();
	}
}
