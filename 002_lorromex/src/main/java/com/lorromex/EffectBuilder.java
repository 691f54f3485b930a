// Written from its callers (OverlayOwner, OverlayRenderTask): the recorded pointer with its click, key and move effects.
package com.lorromex;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Iterator;
import java.util.List;

/**
 * Draws a recorded pointer (a MouseRecord frame) and its effects, and says which area each covers
 * so the pixels under it can be saved first: the move effect is a halo that fades with the record's
 * zoom, the click effect a ring while a button acts, the key effect a label of the keys recorded
 * with it. The cursor is the recorded cursor image (CursorComposite, MaskComposite), or an arrow
 * when none was recorded.
 */
class EffectBuilder {
	private static final int HALO = 20;
	private static final Font KEY_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	private static final FontRenderContext KEY_FRC = new FontRenderContext(null, true, true);

	private boolean cursorEnabled = true;
	private boolean clicksEnabled;
	private boolean keysEnabled;
	private boolean movesEnabled;

	public void setCursorEnabled(boolean value){
		cursorEnabled = value;
	}

	public void setClicksEnabled(boolean value){
		clicksEnabled = value;
	}

	public void setKeysEnabled(boolean value){
		keysEnabled = value;
	}

	public void setMovesEnabled(boolean value){
		movesEnabled = value;
	}

	private boolean showHalo(MouseRecord rec){
		return movesEnabled && rec.zoom > 0;
	}

	private boolean showRing(MouseRecord rec){
		return clicksEnabled && MouseRenderer.pressed(rec);
	}

	private static boolean recordedCursor(MouseRecord rec){
		return rec.stateBits != null && (rec.stateBits.type == MouseCursor.ImgBytesType.monochrome
				|| rec.stateBits.type == MouseCursor.ImgBytesType.maskedColor);
	}

	private static Rectangle cursorBounds(MouseRecord rec){
		if (recordedCursor(rec)){
			BitMask c = rec.stateBits;
			return new Rectangle(rec.xPos - c.hotspot.x, rec.yPos - c.hotspot.y, c.size.width, c.size.height);
		}
		return MouseRenderer.arrowBounds(rec);
	}

	/**
	 * The area the pointer, its halo and its click ring cover, or null when nothing is drawn.
	 */
	public Rectangle regionFor(TimedFrame frame, long positionMs){
		MouseRecord rec = MouseRenderer.recordOf(frame);
		if (rec == null){
			return null;
		}
		Rectangle r = null;
		if (cursorEnabled){
			r = cursorBounds(rec);
		}
		int radius = showHalo(rec) ? HALO : showRing(rec) ? MouseRenderer.RING : 0;
		if (radius > 0){
			Rectangle around = new Rectangle(rec.xPos - radius - 1, rec.yPos - radius - 1, radius * 2 + 3, radius * 2 + 3);
			r = r == null ? around : r.union(around);
		}
		return r;
	}

	/**
	 * The area of the key label, or null when no keys are shown.
	 */
	public Rectangle regionFor(TimedFrame frame){
		MouseRecord rec = MouseRenderer.recordOf(frame);
		String keys = rec == null ? null : keyText(rec);
		if (keys == null){
			return null;
		}
		Rectangle text = KEY_FONT.getStringBounds(keys, KEY_FRC).getBounds();
		return new Rectangle(rec.xPos + 16, rec.yPos + 20, text.width + 12, text.height + 8);
	}

	/**
	 * The keys recorded with the pointer, e.g. "Ctrl+Shift+S", or null when there are none or they
	 * are not shown.
	 */
	private String keyText(MouseRecord rec){
		List keys = rec.points;
		if (!keysEnabled || keys == null || keys.isEmpty()){
			return null;
		}
		StringBuffer text = new StringBuffer();
		for (Iterator i = keys.iterator(); i.hasNext(); ){
			Object o = i.next();
			if (!(o instanceof KeyPress)){
				continue;
			}
			KeyPress key = (KeyPress)o;
			if (text.length() > 0){
				text.append(' ');
			}
			if (key.control) text.append("Ctrl+");
			if (key.alt) text.append("Alt+");
			if (key.shift) text.append("Shift+");
			text.append(KeyEvent.getKeyText(key.keyCode));
		}
		return text.length() == 0 ? null : text.toString();
	}

	public void draw(Graphics2D g, TimedFrame frame, long positionMs){
		MouseRecord rec = MouseRenderer.recordOf(frame);
		if (rec == null){
			return;
		}
		Composite comp = g.getComposite();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (showHalo(rec)){
			g.setColor(new Color(255, 255, 0, (int)(70 * Math.min(1f, rec.zoom))));
			g.fillOval(rec.xPos - HALO, rec.yPos - HALO, HALO * 2, HALO * 2);
		}
		if (showRing(rec)){
			g.setColor(new Color(255, 255, 0, 110));
			int ring = MouseRenderer.RING;
			g.fillOval(rec.xPos - ring, rec.yPos - ring, ring * 2, ring * 2);
			g.setColor(new Color(255, 200, 0));
			g.drawOval(rec.xPos - ring, rec.yPos - ring, ring * 2, ring * 2);
		}
		if (cursorEnabled){
			if (recordedCursor(rec)){
				Rectangle r = cursorBounds(rec);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g.setComposite(rec.stateBits.type == MouseCursor.ImgBytesType.monochrome
						? (Composite)new CursorComposite(rec.stateBits)
						: new ShortPixelComposite(new MaskComposite(rec.stateBits)));
				g.fillRect(r.x, r.y, r.width, r.height);
				g.setComposite(comp);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			else {
				Graphics2D arrow = (Graphics2D)g.create();
				arrow.translate(rec.xPos, rec.yPos);
				MouseRenderer.paintArrow(arrow);
				arrow.dispose();
			}
		}
		String keys = keyText(rec);
		if (keys != null){
			Rectangle r = regionFor(frame);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
			g.setColor(Color.BLACK);
			g.fillRoundRect(r.x, r.y, r.width - 1, r.height - 1, 8, 8);
			g.setComposite(comp);
			g.setFont(KEY_FONT);
			g.setColor(Color.WHITE);
			g.drawString(keys, r.x + 6, r.y + 4 - KEY_FONT.getStringBounds(keys, KEY_FRC).getBounds().y);
		}
	}

	/**
	 * The masked colour cursor's context works on 16-bit pixels: it is handed a 5-6-5 copy of the
	 * pixels under the cursor, and what it changed is written back in the destination's colours.
	 */
	private static class ShortPixelComposite implements Composite {
		final Composite shortComposite;

		ShortPixelComposite(Composite shortComposite){
			this.shortComposite = shortComposite;
		}

		public CompositeContext createContext(ColorModel srcColorModel, final ColorModel dstColorModel, RenderingHints hints){
			final CompositeContext context = shortComposite.createContext(srcColorModel, dstColorModel, hints);
			return new CompositeContext() {
				public void compose(Raster src, Raster dstIn, WritableRaster dstOut){
					int w = Math.min(src.getWidth(), dstIn.getWidth());
					int h = Math.min(src.getHeight(), dstIn.getHeight());
					BufferedImage pixels = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_565_RGB);
					for (int y = 0; y < h; y++){
						for (int x = 0; x < w; x++){
							pixels.setRGB(x, y, dstColorModel.getRGB(dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, null)));
						}
					}
					BufferedImage before = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_565_RGB);
					before.setData(pixels.getRaster());
					context.compose(pixels.getRaster(), pixels.getRaster(), pixels.getRaster());
					// Where the cursor changed nothing, the pixel is written back as it was, in its full colour.
					for (int y = 0; y < h; y++){
						for (int x = 0; x < w; x++){
							Object out = pixels.getRGB(x, y) != before.getRGB(x, y)
									? dstColorModel.getDataElements(pixels.getRGB(x, y), null)
									: dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, null);
							dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, out);
						}
					}
				}

				public void dispose(){
					context.dispose();
				}
			};
		}
	}
}
