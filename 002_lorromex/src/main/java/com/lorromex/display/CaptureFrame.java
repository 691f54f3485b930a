package com.lorromex.display;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

/**
 * The region frame: four border panels around the capture area, always on top. Dragging the top
 * or left border moves the frame with every panel added to it; dragging the right or bottom
 * border resizes the area (Shift locks the aspect in ComponentPanel). Listeners hear the drags
 * of the borders.
 */
public class CaptureFrame implements FrameListener2, FloatSupplier {

	static final int BORDER_WIDTH = 4;

	final Frame frame;
	final FrameDisplayProperties display;
	final ComponentPanel top;
	final ComponentPanel bottom;
	final ComponentPanel left;
	final ComponentPanel right;
	/** The borders and every panel added: they move together. */
	final List linked = new ArrayList();
	final List listeners = new ArrayList();
	final Canvas area = new Canvas();
	ComponentPanel controlWindow;
	boolean frameVisible = true;
	boolean displayed = true;
	boolean enabled = true;
	boolean interactive = true;
	boolean toggled;

	/**
	 * minSize is the smallest area a resize leaves (null for the panels' default).
	 */
	public CaptureFrame(Frame frame, FrameDisplayProperties display, Rectangle region, Dimension minSize) {
		this.frame = frame;
		this.display = display;
		region = onScreen(region);
		Color color = display.getColor("captureframe", "color", Color.RED);
		int b = BORDER_WIDTH;
		top = border(color, new Rectangle(region.x - b, region.y - b, region.width + 2 * b, b));
		bottom = border(color, new Rectangle(region.x - b, region.y + region.height, region.width + 2 * b, b));
		left = border(color, new Rectangle(region.x - b, region.y, b, region.height));
		right = border(color, new Rectangle(region.x + region.width, region.y, b, region.height));
		if (minSize != null) {
			top.setMinSize(minSize.width + 2 * b);
			bottom.setMinSize(minSize.width + 2 * b);
			left.setMinSize(minSize.height);
			right.setMinSize(minSize.height);
		}

		// The right border resizes the width: it moves on x, top and bottom grow on x.
		ResizeRectInfo east = new ResizeRectInfo();
		east.direction = DraggableFrame$ResizeRect$Direction.E;
		east.yValues.add(new ResizeRectController(right, DraggableFrame$ResizeRect$Axis.X));
		east.xValues.add(new ResizeHandle(top, DraggableFrame$ResizeRect$Axis.X, true));
		east.xValues.add(new ResizeHandle(bottom, DraggableFrame$ResizeRect$Axis.X, true));
		right.setResizeRect(east);
		// The bottom border resizes the height: it moves on y, left and right grow on y.
		ResizeRectInfo south = new ResizeRectInfo();
		south.direction = DraggableFrame$ResizeRect$Direction.S;
		south.yValues.add(new ResizeRectController(bottom, DraggableFrame$ResizeRect$Axis.Y));
		south.xValues.add(new ResizeHandle(left, DraggableFrame$ResizeRect$Axis.Y, true));
		south.xValues.add(new ResizeHandle(right, DraggableFrame$ResizeRect$Axis.Y, true));
		bottom.setResizeRect(south);
		ComponentPanel.setAspectSource(this);
		showBorders();
	}

	private ComponentPanel border(Color color, Rectangle r) {
		ComponentPanel panel = new ComponentPanel(frame, r.getSize(), r.getLocation(), (ImageSet) null);
		panel.getWindow().setBackground(color);
		panel.setLinkedWindows(linked);
		panel.setDragListener(this);
		linked.add(panel);
		return panel;
	}

	private void showBorders() {
		boolean on = frameVisible && displayed;
		top.setShown(on);
		bottom.setShown(on);
		left.setShown(on);
		right.setShown(on);
	}

	private void lock() {
		boolean locked = !(enabled && interactive);
		for (int i = 0; i < 4; i++) {
			((ComponentPanel) linked.get(i)).setLocked(locked);
		}
	}

	// ****************************** Area ****************************** //

	/** The capture area: the inside of the borders. */
	public Rectangle getCaptureArea() {
		Point l = left.getBoundsLocation();
		Point t = top.getBoundsLocation();
		return new Rectangle(l.x + BORDER_WIDTH, t.y + BORDER_WIDTH, top.getWindowWidth() - 2 * BORDER_WIDTH,
				left.getWindowHeight());
	}

	public Rectangle getBounds() {
		return getCaptureArea();
	}

	/** The capture area, with its borders when withBorder is set. */
	public Rectangle getFrameBounds(boolean withBorder) {
		Rectangle r = getCaptureArea();
		if (withBorder) {
			r.grow(BORDER_WIDTH, BORDER_WIDTH);
		}
		return r;
	}

	public int getBorderWidth() {
		return BORDER_WIDTH;
	}

	/** A component as big as the capture area, for callers that read its size. */
	public Component getComponent() {
		area.setBounds(getCaptureArea());
		return area;
	}

	public Component getWindow() {
		return getComponent();
	}

	public boolean isResizeable() {
		return true;
	}

	public Dimension getMaxSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/** Resizes the area, keeping its top left corner where the screen holds the new size. */
	public void setCaptureSize(Dimension size) {
		Rectangle r = onScreen(new Rectangle(getCaptureArea().getLocation(), size));
		int b = BORDER_WIDTH;
		top.setWindowSize(size.width + 2 * b, b);
		top.setWindowLocation(r.x - b, r.y - b);
		bottom.setWindowSize(size.width + 2 * b, b);
		bottom.setWindowLocation(r.x - b, r.y + size.height);
		left.setWindowSize(b, size.height);
		left.setWindowLocation(r.x - b, r.y);
		right.setWindowSize(b, size.height);
		right.setWindowLocation(r.x + size.width, r.y);
		fire(top, true);
	}

	/** An area that the screen holds lies on it, with its borders where they fit (full screen at 0,0). */
	private static Rectangle onScreen(Rectangle r) {
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		int b = BORDER_WIDTH;
		return new Rectangle(Math.max(0, Math.min(Math.max(r.x, b), s.width - r.width - b)),
				Math.max(0, Math.min(Math.max(r.y, b), s.height - r.height - b)), r.width, r.height);
	}

	/** The aspect (width over height) a Shift-drag keeps. */
	public float getFloat() {
		Rectangle r = getCaptureArea();
		return r.height == 0 ? 1f : (float) r.width / r.height;
	}

	// ****************************** Windows ****************************** //

	/** The control window moves with the frame. */
	public void attachControlWindow(ComponentPanel window) {
		controlWindow = window;
		add(window);
	}

	/** A panel added moves with the frame until it is removed. */
	public void add(ComponentPanel panel) {
		if (panel != null && !linked.contains(panel)) {
			linked.add(panel);
		}
	}

	public void remove(Object panel) {
		if (linked.indexOf(panel) >= 4) {
			linked.remove(panel);
		}
	}

	/** Closes the borders. */
	public void clear() {
		for (int i = 0; i < 4; i++) {
			((ComponentPanel) linked.get(i)).close();
		}
	}

	// ****************************** State ****************************** //

	public boolean isFrameVisible() {
		return frameVisible;
	}

	/** Shows or hides the borders for good (a frameless capture). */
	public void setFrameVisible(boolean visible) {
		frameVisible = visible;
		showBorders();
	}

	/** Shows or hides the borders for a while, e.g. for a screenshot. */
	public void setDisplayed(boolean on) {
		displayed = on;
		showBorders();
	}

	public void setVisible(boolean on) {
		setDisplayed(on);
	}

	/** While not interactive (e.g. during playback) the frame cannot be dragged. */
	public void setInteractive(boolean on) {
		interactive = on;
		lock();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean on) {
		enabled = on;
		lock();
	}

	public boolean isToggled() {
		return toggled;
	}

	public void setToggled(boolean on) {
		toggled = on;
	}

	/**
	 * Whether the region frame is up: its borders are shown around a part of the screen (a
	 * full-screen area, which the toolbar calls full-screen mode, has none).
	 */
	public boolean isActive() {
		return isSourceVisible() && !getCaptureArea().getSize().equals(getMaxSize());
	}

	// ****************************** Listeners ****************************** //

	public void addFrameListener(FrameListener2 listener) {
		listeners.add(listener);
	}

	public void removeFrameListener(FrameListener2 listener) {
		listeners.remove(listener);
	}

	private void fire(ComponentPanel panel, boolean resizing) {
		for (Object l : new ArrayList(listeners)) {
			((FrameListener2) l).dragMoved(panel, resizing);
		}
	}

	public void onShow(ComponentPanel panel, boolean resizing) {
		for (Object l : new ArrayList(listeners)) {
			((FrameListener2) l).dragStarted(panel, resizing);
		}
	}

	public void onStateChange(ComponentPanel panel, boolean resizing) {
		fire(panel, resizing);
	}

	public void onHide(ComponentPanel panel, boolean resizing) {
		for (Object l : new ArrayList(listeners)) {
			((FrameListener2) l).dragEnded(panel, resizing);
		}
	}

	// The webcam window's names.

	public void addListener(FrameListener2 listener) {
		addFrameListener(listener);
	}

	public void removeListener(FrameListener2 listener) {
		removeFrameListener(listener);
	}

	public Rectangle getSourceBounds() {
		return getFrameBounds(true);
	}

	public boolean isSourceVisible() {
		return frameVisible && displayed;
	}
}
