package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A list of entries that opens above a point of a control (the skin's "<name>.menu": background,
 * itemspacing, padding, margin; entries "<name>.menu.entry" show their key as text). Clicking an
 * entry tells the listener its key and value. The window is never narrower than the available
 * width and keeps its bottom edge at the point as it grows.
 */
class PopupMenu {

	final String keyPrefix;
	final FrameDisplayProperties settings;
	final PropertyListener listener;
	final ImageSet decorations;
	final int itemSpacing;
	final int padding;
	final Point origin;
	final ComponentPanel window;
	final List entries = new ArrayList();
	final Map valuesByKey = new HashMap();
	final Map entriesByKey = new HashMap();
	int availableWidth;
	DisplayItem selectedEntry;
	BufferedImage image;

	PopupMenu(Frame frame, String name, Point anchor, FrameDisplayProperties settings, PropertyListener listener) {
		this.keyPrefix = name + ".menu";
		this.settings = settings;
		this.listener = listener;
		this.decorations = settings.getBackground(keyPrefix, true);
		this.itemSpacing = settings.getInteger(keyPrefix, "itemspacing", Integer.valueOf(0)).intValue();
		this.padding = settings.getInteger(keyPrefix, "padding", Integer.valueOf(5)).intValue();
		this.origin = new Point(anchor.x + settings.getInteger(keyPrefix, "margin.x", Integer.valueOf(0)).intValue(),
				anchor.y - settings.getInteger(keyPrefix, "margin", Integer.valueOf(0)).intValue());
		this.window = new ComponentPanel(frame, new Dimension(1, 1), origin, decorations) {
			public void paintWindow(Graphics g) {
				if (image != null)
					g.drawImage(image, 0, 0, null);
			}

			public void mousePressed(MouseEvent event) {
			}

			public void mouseDragged(MouseEvent event) {
			}

			public void mouseReleased(MouseEvent event) {
				DisplayItem entry = entryAt(event.getPoint());
				if (entry != null)
					entry.activate();
			}
		};
		window.setLocked(true);
	}

	public void setAvailableWidth(Integer width) {
		availableWidth = width.intValue();
	}

	public DisplayItem addItem(String key, Object value) {
		return addItemWithAction(key, value, true, null);
	}

	/** An entry with selectOnAction false only shows (e.g. "Detecting..."). */
	public DisplayItem addItemWithAction(String key, Object value, boolean selectOnAction, ImageSet icon) {
		DisplayItem entry = new DisplayItem(keyPrefix + ".entry", settings);
		entry.setLabels(key);
		entry.setAction(new DeferredSelectAction(this, selectOnAction, key));
		if (icon != null)
			entry.setDecorator(new MenuBackgroundPainter(this, icon));
		entries.add(entry);
		entriesByKey.put(key, entry);
		valuesByKey.put(key, value);
		if (isVisible())
			refresh();
		return entry;
	}

	public void removeItem(String key) {
		Object entry = entriesByKey.remove(key);
		if (entry == selectedEntry)
			selectedEntry = null;
		entries.remove(entry);
		valuesByKey.remove(key);
		if (isVisible())
			refresh();
	}

	public void selectItem(String key) {
		DisplayItem entry = (DisplayItem) entriesByKey.get(key);
		if (entry == null)
			return;
		if (selectedEntry != null)
			selectedEntry.setSelected(false);
		entry.setSelected(true);
		selectedEntry = entry;
		if (isVisible())
			refresh();
	}

	public boolean isVisible() {
		return window.isShown();
	}

	public void setVisible(boolean visible) {
		layout();
		render();
		window.setShown(visible);
		if (!visible)
			window.close();
	}

	public Rectangle getBounds() {
		return new Rectangle(window.getBoundsLocation(), window.getWindowSize());
	}

	public void refresh() {
		layout();
		render();
		window.repaintWindow();
	}

	private int left() {
		return padding + (decorations.getLeftImage() != null ? decorations.getLeftImage().getWidth(null) : 0);
	}

	DisplayItem entryAt(Point p) {
		int top = padding;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			DisplayItem entry = (DisplayItem) it.next();
			if (new Rectangle(new Point(left(), top), entry.getSize()).contains(p))
				return entry;
			top += entry.getSize().height + itemSpacing;
		}
		return null;
	}

	/** All entries as wide as the widest; the bottom edge stays at the origin. */
	private void layout() {
		int chrome = left() + padding
				+ (decorations.getRightImage() != null ? decorations.getRightImage().getWidth(null) : 0);
		int width = 0;
		int height = 2 * padding + Math.max(0, entries.size() - 1) * itemSpacing;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Dimension d = ((DisplayItem) it.next()).getSize();
			width = Math.max(width, d.width);
			height += d.height;
		}
		width = Math.max(width, availableWidth - chrome);
		for (Iterator it = entries.iterator(); it.hasNext();)
			((DisplayItem) it.next()).setWidth(width);
		window.setWindowSize(width + chrome, Math.max(1, height));
		window.setWindowLocation(origin.x, origin.y - window.getWindowHeight());
	}

	private void render() {
		BufferedImage img = new BufferedImage(window.getWindowWidth(), window.getWindowHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		decorations.paintFrame(g, 0, 0, img.getWidth(), img.getHeight());
		int top = padding;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			DisplayItem entry = (DisplayItem) it.next();
			g.translate(left(), top);
			entry.paint(g);
			g.translate(-left(), -top);
			top += entry.getSize().height + itemSpacing;
		}
		g.dispose();
		image = img;
	}
}
