/*
 * Wraps an undecorated, always-on-top AWT Window, or a Dialog when asked for or when OsInfo
 * reports macOS with an old Java, and lets the user move or resize it by dragging, optionally
 * together with a list of linked panels. A press records the mouse position and starts a drag.
 * Each drag event, throttled to one per 50 ms, turns the mouse offset from that point into a
 * delta; computeSnappedPosition clamps it to the screen and to size limits, then moves or resizes
 * windows. Deltas are subtracted from positions, so positive values move left and up. The resize
 * rectangle, saved cursor and aspect-lock state are static, so all panels share them during a
 * drag. Painting draws the ImageSet into a cached ARGB image, rebuilt when the window size changes
 * or the content is replaced.
 */
package com.lorromex.display;

import com.lorromex.Native;
import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A borderless, always-on-top window that can be dragged and resized with the mouse,
 * optionally moving and resizing a set of linked windows along with it.
 */
public class ComponentPanel implements MouseListener, MouseMotionListener {
	
	private Window window;
	private Dialog dialog;
	/**
	 * Top-left edge that clampPosition keeps the window inside; it starts at the screen origin.
	 */
	private Point anchor = new Point (0, 0);
	/**
	 * Mouse position at press, moved along by each applied delta so the next event measures only
	 * new motion; dragTo does nothing while it is null.
	 */
	private Point pressPoint;
	/**
	 * Time of the last handled drag event, used by the 50 ms throttle; reset to null at drag start
	 * so the first move is never skipped.
	 */
	private Date lastMoveTime;
	/**
	 * When true, presses start no drag and computeSnappedPosition returns a zero delta.
	 */
	private boolean locked = false;
	private boolean constrained = true;
	/**
	 * Widens the clamping area by the window's own width and height on each side, so the window
	 * may extend that far past the screen edges.
	 */
	private boolean relativeAnchor = false;
	/**
	 * Panels moved together with this one, cast to ComponentPanel; when null, only this window is
	 * clamped and moved.
	 */
	private List linkedWindows;
	/**
	 * Resize rectangle of the drag in progress, shared by all panels; null means the drag is a
	 * plain move.
	 */
	private static ResizeRectInfo activeResizeRect;
	/**
	 * Cursor captured when a resize drag starts; while it is set, updateCursor shows it instead of
	 * working out a new one.
	 */
	private static Cursor savedCursor;
	private FrameListener2 dragListener;
	private ResizeRectInfo resizeRect;
	protected ImageSet content;
	private int minSize = 100;
	/**
	 * Largest allowed width and height; zero or negative means no upper limit.
	 */
	private int maxSize = -1;
	private boolean alternatePaint;
	private static boolean aspectLockByDefault = false;
	/**
	 * True while Shift is held during a drag, or throughout when aspectLockByDefault is set.
	 */
	private static boolean aspectLocked;
	/**
	 * Supplies the ratio read when an aspect-locked drag begins, so it must be set before any
	 * Shift-drag or default-locked drag.
	 */
	private static FloatSupplier aspectSource;
	/**
	 * Slope and fixed point of the line that corner resizes are projected onto; aspectAnchor is
	 * null whenever no lock is in effect.
	 */
	static float aspectRatio;
	static Point aspectAnchor;
	
	/**
	 * By default, aspect lock is disabled. Pass true to have this set the default
	 * behavior to aspect-lock enabled.
	 */
	public static void setAspectLockByDefault (boolean aspectLockByDefault) {
		ComponentPanel.aspectLockByDefault = aspectLockByDefault;
	}
	
	/** Generate a panel with a skin, using the skin's width and height in the constructor. */
	public ComponentPanel (Frame parent, Point at, ImageSet content) {
		this (parent, content.getDimension(), at, content);
	}
	
	/** 
	 * Create a panel containing an arbitrary Java swing component.
	 */
	public ComponentPanel (Frame parent, Dimension size, Point at, Component c) {
		// With a null image, paintWindow draws nothing, so only the added component shows.
		this (parent, size, at, (ImageSet) null);
		getWindow().add (c);
	}
	
	/** 
	 * Create a panel containing an arbitrary Java swing component.
	 */
	public ComponentPanel (Frame parent, Dimension size, Point at, Component c, boolean asAlternate) {
		this (parent, size, at, (ImageSet) null, asAlternate);
		getWindow().add (c);
	}
	
	public ComponentPanel (Frame parent, Dimension size, Point at, ImageSet image) {
		this (parent, size, at, image, false);
	}
	
	public ComponentPanel (Frame parent, Dimension size, Point at, ImageSet image, boolean asAlternate) {
		
		// Both subclasses repaint after any bounds or size change, so paintWindow soon sees the
		// new size and rebuilds its cached image.
		if (asAlternate
			|| (OsInfo.isMacOsX() && OsInfo.isOldJava())
		) {
			dialog = new Dialog (parent) {
				// The window shows its children, then what paintWindow draws over them.
				public void paint (Graphics g) {
					super.paint (g);
					paintWindow (g);
				}
				public void setBounds (int x, int y, int width, int height) {
					super.setBounds (x, y, width, height);
					repaintWindow();
				}
				public void setSize (int width, int height) {
					super.setSize (width, height);
					repaintWindow();
				}
			};
			// A Dialog is decorated by default; removing its decorations matches the borderless
			// Window branch.
			dialog.setResizable (false);
			dialog.setUndecorated (true);
		} else {
			window = new Window (parent) {
				// The window shows its children, then what paintWindow draws over them.
				public void paint (Graphics g) {
					super.paint (g);
					paintWindow (g);
				}
				public void setBounds (int x, int y, int width, int height) {
					super.setBounds (x, y, width, height);
					repaintWindow();
				}
				public void setSize (int width, int height) {
					super.setSize (width, height);
					repaintWindow();
				}
			};
		}
		
		this.content = image;
		getWindow().setLocation (at);
		getWindow().setSize (size);
		getWindow().setAlwaysOnTop (true);
		// bounds mirrors the window's location and size; moving and clamping read the position
		// from it rather than from the window.
		bounds = new Rectangle (at, size);
		if (content != null && content.getBackgroundColor() != null) {
			getWindow().setBackground (content.getBackgroundColor());
		}
		// The panel listens to its own window, so presses and drags on it start moves or resizes.
		getWindow().addMouseListener (this);
		getWindow().addMouseMotionListener (this);
	}
	
	public static void setAspectSource (FloatSupplier aspectSource) {
		ComponentPanel.aspectSource = aspectSource;
	}
	
	private static boolean opaqueSupported = true;
	
	/** Configure this window to be transparent (beneath the apparent image content). */
	public void makeWindowTransparent() {
        // Calls com.sun.awt.AWTUtilities.setWindowOpaque by reflection; if the class or method is
        // missing or the call fails, the static flag is cleared and no later panel tries again.
        if (opaqueSupported) {
            try {
                Class.forName ("com.sun.awt.AWTUtilities").getMethod ("setWindowOpaque", new Class[] {Window.class, boolean.class}).invoke (null, new Object[] {getWindow(), false});
                getWindow().setBackground (new Color (0, 0, 0, 0));
            } catch (Exception e) {
                opaqueSupported = false;
            }
        }
    }
	
	private Rectangle bounds;
	
	private BufferedImage cachedImage;
	
	public void setAlternatePaint (boolean alternatePaint) {
		this.alternatePaint = alternatePaint;
	}
	
	public void setContent (ImageSet content) {
		ImageSet old = this.content;
		this.content = content;
		// The window takes the new content's size only if the old content had a center image and
		// the window still had the old content's size, so a window the user resized keeps its
		// size.
		if (old != null 
			&& old.getCenterImage() != null
			&& getWindow().getSize().equals (old.getDimension()) 
		) {
			getWindow().setSize (this.content.getDimension());
		}
		// Dropping the cache makes the next paint render the new content.
		cachedImage = null;
		getWindow().repaint();
	}
	
	public void setMinSize (int minSize) {
		this.minSize = minSize;
	}
	
	public void setMaxSize (int maxSize) {
		this.maxSize = maxSize;
	}
	
	public void setResizeRect (ResizeRectInfo resizeRect) {
		this.resizeRect = resizeRect;
	}
	
	public ResizeRectInfo getResizeRect() {
		return resizeRect;
	}
	
	public void setDragListener (FrameListener2 listener) {
		this.dragListener = listener;
	}
	
	public FrameListener2 getDragListener() {
		return dragListener;
	}
	
	public void setLinkedWindows (List linkedWindows) {
		this.linkedWindows = linkedWindows;
	}
	
	public void setRelativeAnchor (boolean relativeAnchor) {
		this.relativeAnchor = relativeAnchor;
	}
	
	public void setLocked (boolean locked) {
		this.locked = locked;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Applies a programmatic move by a delta, with positive values moving left and up, as a full
	 * start, move and end sequence, so it is clamped and reported to the drag listener like a
	 * mouse drag.
	 */
	public void dragBy (int dx, int dy) {
		beginDrag();
		computeDragDelta (dx, dy);
		endDrag();
	} 
	
	public void mouseEntered (MouseEvent event) {
		updateCursor (event.getPoint());
	}
	
	public void mouseMoved (MouseEvent event) {}
	
	public void mouseExited (MouseEvent event) {}
	
	public void mousePressed (MouseEvent event) {
		// A locked panel starts no drag here; any later drag delta is zeroed by
		// computeSnappedPosition.
		if (locked) return;
		updateCursor (event.getPoint());
		beginDrag();
		// The position comes from Native rather than from the event, whose point is relative to a
		// window that moves during the drag.
		pressPoint = Native.getMousePosition();
	}
	
	public void mouseDragged (MouseEvent event) {
		Point location = Native.getMousePosition();
		// The anchor and ratio are captured once, at the first locked event, and cleared as soon
		// as the lock is off again.
		aspectLocked = (event.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
		if (! aspectLocked) aspectLocked = aspectLockByDefault;
		if (aspectLocked && aspectAnchor == null) {
			aspectAnchor = pressPoint;
			aspectRatio = aspectSource.getFloat();
			Logger.log ("Starting aspect lock: " + aspectRatio);
		} else if (! aspectLocked) {
			aspectAnchor = null;
		}
		dragTo (location, false);
	}
	
	public void mouseReleased (MouseEvent event) {
		// With notify set, the 50 ms throttle is skipped, so the final position is applied before
		// endDrag clears the drag state.
		dragTo (Native.getMousePosition(), true);
		endDrag();
	}
	
	public void addKeyListener (KeyListener l) {
		getWindow().addKeyListener (l);
	}
	
    /**
     * Returns true if the window is shown and false otherwise.
     */
	
	public boolean isShown() {
		return getWindow().isVisible();
	}
	
    /** 
     * Sets whether or not this Window is visible on-screen.
     * 
     * @param on bool on or off
     */
	
	public void setShown (boolean on) {
		getWindow().setVisible (on);
	}
	
    /** 
     * Close and release the window for garbage collection.
     */
	
	public void close() {
		getWindow().dispose();
	}
	
	public int getWindowWidth() {
		return getWindow().getWidth();
	}
	
	public int getWindowHeight() {
		return getWindow().getHeight();
	}
	
	public Dimension getWindowSize() {
		return getWindow().getSize();
	}
	
	public Point getBoundsLocation() {
		return bounds.getLocation();
	}
	
	public void setWindowSize (Dimension size) {
		bounds.setSize (size);
		getWindow().setSize (size);
	}
	
	public void setWindowSize (int width, int height) {
		bounds.setSize (width, height);
		getWindow().setSize (width, height);
	}
	
	public void setWindowLocation (Point location) {
		bounds.setLocation (location);
		getWindow().setLocation (location);
	}
	
	public void setWindowLocation (int x, int y) {
		bounds.setLocation (x, y);
		getWindow().setLocation (x, y);
	}
	
	public void repaintWindow() {
		getWindow().repaint();
	}
	
	public void repaintRegion (int x, int y, int w, int h) {
		getWindow().repaint (x, y, w, h);
	}
	
	public Cursor getWindowCursor() {
		return getWindow().getCursor();
	}
	
	public void setWindowCursor (Cursor cursor) {
		getWindow().setCursor (cursor);
	}
	
	protected void updateCursor (Point location) {
		if (savedCursor != null) {
			getWindow().setCursor (savedCursor);
		} else {
			Cursor cursor = Cursor.getPredefinedCursor (locked ? Cursor.DEFAULT_CURSOR : Cursor.MOVE_CURSOR);
			// N and S share the vertical resize cursor and E and W share the horizontal one; each
			// corner gets its own.
			if (resizeRect != null) {
				switch (resizeRect.direction) {
				case N:
				case S:
					cursor = Cursor.getPredefinedCursor (Cursor.N_RESIZE_CURSOR);
					break;
				case E:
				case W:
					cursor = Cursor.getPredefinedCursor (Cursor.E_RESIZE_CURSOR);
					break;
				case NE:
					cursor = Cursor.getPredefinedCursor (Cursor.NE_RESIZE_CURSOR);
					break;
				case NW:
					cursor = Cursor.getPredefinedCursor (Cursor.NW_RESIZE_CURSOR);
					break;
				case SW:
					cursor = Cursor.getPredefinedCursor (Cursor.SW_RESIZE_CURSOR);
					break;
				case SE:
					cursor = Cursor.getPredefinedCursor (Cursor.SE_RESIZE_CURSOR);
					break;
				}
			}
			getWindow().setCursor (cursor);
		}
	}
	
	private void beginDrag() {
		// Copies this panel's resize rectangle into the shared slot, so the drag is a resize
		// exactly when a rectangle was set.
		activeResizeRect = resizeRect;
		lastMoveTime = null;
		if (activeResizeRect != null) {
			savedCursor = getWindow().getCursor();
		}
		if (dragListener != null)
			dragListener.dragStarted (this, activeResizeRect != null);
	}
	
	private void endDrag() {
		if (dragListener != null)
			dragListener.dragEnded (this, activeResizeRect != null);
		// Clearing the shared state lets the next drag, on any panel, start as a plain, unlocked
		// move.
		activeResizeRect = null;
		savedCursor = null;
		aspectLocked = false;
		aspectAnchor = null;
	}
	
	private void dragTo (Point location, boolean notify) {
		if (pressPoint == null) return;
		// Intermediate events within 50 ms of the last handled one are dropped; with events at 0,
		// 30 and 60 ms, only the first and third are applied.
		if (! notify 
			&& lastMoveTime != null 
			&& (new Date().getTime() - lastMoveTime.getTime()) < 50
		) return;
		lastMoveTime = new Date();
		
		// While aspect locking a corner resize, project the mouse onto the line
		// through the aspect anchor whose slope is the aspect ratio.
		if (activeResizeRect != null 
			&& activeResizeRect.direction.name().length() > 1 
			&& aspectLocked 
		) {
			// The name-length test above selects two-letter directions such as NE, NW, SE and SW.
			// With screen y growing downward, NW and SE resize along a positive slope and NE and
			// SW along a negative one.
			float slope = (activeResizeRect.direction == DraggableFrame$ResizeRect$Direction.NW || activeResizeRect.direction == DraggableFrame$ResizeRect$Direction.SE) 
				? aspectRatio 
				: -aspectRatio;
			float invslope = -1 / slope;
			// Line 1 passes through the aspect anchor with the aspect slope
			Point a1 = aspectAnchor;
			int b1 = (int) (a1.y - slope * a1.x);
			// Line 2 passes through the current location with the perpendicular slope
			Point a2 = location;
			int b2 = (int) (a2.y - invslope * a2.x);
			// Expected intersection point
			int x = (int) ((b2 - b1) / (slope - invslope));
			// Solving slope*x + b1 = invslope*x + b2 gives the foot of the perpendicular from the
			// mouse. With slope 1 through 0,0 and the mouse at 10,0: invslope is -1, b2 is 10, x =
			// 10/2 = 5, and y = 5.
			int y = (int) (slope * x + b1);
			// Skip the move if clamping would alter it
			location = new Point (x, y);
			Point delta = new Point (location.x - pressPoint.x, location.y - pressPoint.y);
			// commit=true returns the clamped delta before anything moves. If clamping would change
			// it, the move is dropped, because a clamped move would break the aspect.
			Point drag = computeSnappedPosition (-delta.x, -delta.y, true);
			if (delta.x != -drag.x || delta.y != -drag.y) return;
		}
		
		Point delta = new Point (location.x - pressPoint.x, location.y - pressPoint.y);
		// No movement, so nothing is clamped, moved or reported.
		if (delta.equals (new Point (0, 0))) return;
		// The delta is negated because computeSnappedPosition subtracts it from window positions.
		Point actualDelta = computeDragDelta (-delta.x, -delta.y);
		// The press point moves by the returned delta, so the next event's delta holds only motion
		// not yet handled.
		pressPoint = new Point (pressPoint.x - actualDelta.x, pressPoint.y - actualDelta.y);
	}
	
	private Point computeDragDelta (int dx, int dy) {
		return computeSnappedPosition (dx, dy, false);
	}
	
	/**
	 * Clamps a drag delta, which is subtracted from positions, and applies it as a move or resize.
	 * With commit set, it only returns the clamped delta, without moving anything or notifying the
	 * listener.
	 */
	private Point computeSnappedPosition (int dx, int dy, boolean commit) {
		if (locked)
			return new Point();
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		Point delta = new Point (dx, dy);
		// Without linked windows, only this window is clamped to the screen and moved.
		if (linkedWindows == null) {
			clampToScreen (size, delta);
			if (commit) {
				return delta;
			}
			moveWindowTo (delta);
			if (dragListener != null)
				dragListener.dragMoved (this, false);
		} else {
			// First pass: dx and dy shrink to the smallest movement any visible linked panel
			// allows, so the group moves together without leaving the screen.
			for (Iterator iter = linkedWindows.iterator(); iter.hasNext();) {
				ComponentPanel panel = (ComponentPanel) iter.next();
				if (! panel.isShown()) continue;
				boolean fixedX = false;
				boolean fixedY = false;
				// During a resize, only panels named by a controller in yValues are checked; a Y
				// controller frees dx and an X controller frees dy from that panel's limit.
				if (activeResizeRect != null) {
					boolean use = false;
					for (Iterator dIter = activeResizeRect.yValues.iterator(); dIter.hasNext();) {
						ResizeRectController controller = (ResizeRectController) dIter.next();
						if (controller == null || controller.frame != panel) continue;
						switch (controller.axis) {
						case Y: fixedX = true; break;
						case X: fixedY = true; break;
						}
						use = true;
					}
					if (! use) continue;
				}
				// For a panel that a handle resizes, clamping uses the size it would have after
				// this step, with the sign flipped for constrained handles and the unused axis
				// zeroed.
				Dimension objectSize = new Dimension (panel.getWindowWidth(), panel.getWindowHeight());
				if (activeResizeRect != null) {
					for (Iterator dIter = activeResizeRect.xValues.iterator(); dIter.hasNext();) {
						ResizeHandle handle = (ResizeHandle) dIter.next();
						if (handle == null || handle.listener != panel) continue;
						int fdX = dx;
						int fdY = dy;
						if (handle.constrained) {
							fdX = -dx;
							fdY = -dy;
						}
						if (handle.axis == DraggableFrame$ResizeRect$Axis.Y) {
							fdX = 0;
						} else if (handle.axis == DraggableFrame$ResizeRect$Axis.X) {
							fdY = 0;
						}
						objectSize = new Dimension (panel.getWindowWidth() + fdX, panel.getWindowHeight() + fdY);
						break;
					}
				}
				Point objectDelta = new Point (delta);
				panel.clampPosition (size, objectDelta, objectSize);
				// Each panel clamps the original delta, and only a smaller magnitude is kept. If
				// dx 20 is limited to 8 by one panel and to 5 by another, it ends at 5.
				if (! fixedX && Math.abs (objectDelta.getX()) < Math.abs (dx)) {
					dx = (int) objectDelta.getX();
				}
				if (! fixedY && Math.abs (objectDelta.getY()) < Math.abs(dy)) {
					dy = (int) objectDelta.getY();
				}
			}
			// Second pass: each non-null handle clamps the shared delta to its panel's minSize and
			// maxSize.
			if (activeResizeRect != null) {
				Point sizeDelta = new Point (dx, dy);
				for (Iterator iter = activeResizeRect.xValues.iterator(); iter.hasNext();) {
					ResizeHandle handle = (ResizeHandle) iter.next();
					if (handle == null) continue;
					ComponentPanel listener = handle.listener;
					listener.clampResize (sizeDelta, handle);
				}
				dx = sizeDelta.x;
				dy = sizeDelta.y;
			}
			// In commit mode the result is returned here, after all clamping and before any window
			// changes.
			if (commit) {
				return new Point (dx, dy);
			}
			// Apply pass: a plain move shifts every linked panel by the same delta. A resize
			// resizes each handle's panel and moves each controller's panel by its mapped delta
			// along the controller's axis.
			for (Iterator iter = linkedWindows.iterator(); iter.hasNext();) {
				ComponentPanel panel = (ComponentPanel) iter.next();
				if (activeResizeRect == null) {
					panel.moveWindowTo (new Point (dx, dy));
				} else {
					// Only the first handle that names this panel is applied.
					for (Iterator dIter = activeResizeRect.xValues.iterator(); dIter.hasNext();) {
						ResizeHandle handle = (ResizeHandle) dIter.next();
						if (handle == null || handle.listener != panel) continue;
						int fdX = dx;
						int fdY = dy;
						if (handle.constrained) {
							fdX = -dx;
							fdY = -dy;
						}
						if (handle.axis == DraggableFrame$ResizeRect$Axis.Y) {
							fdX = 0;
						} else if (handle.axis == DraggableFrame$ResizeRect$Axis.X) {
							fdY = 0;
						}
						panel.applyAxisResize (fdX, fdY, handle.axis);
						break;
					}
					for (Iterator dIter = activeResizeRect.yValues.iterator(); dIter.hasNext();) {
						ResizeRectController controller = (ResizeRectController) dIter.next();
						if (controller == null || controller.frame != panel) continue;
						// The controller's listener maps the group delta to this panel's own delta
						// before it is split by axis.
						Point delta1 = controller.listener.map (new Point (dx, dy));
						switch (controller.axis) {
						case X: panel.moveWindowTo (new Point (delta1.x, 0)); break;
						case Y: panel.moveWindowTo (new Point (0, delta1.y)); break;
						case ALL: panel.moveWindowTo (delta1); break;
						}
					}
				}
			}
			if (dragListener != null)
				dragListener.dragMoved (this, activeResizeRect != null);
		}
		return new Point (dx, dy);
	}
	
	/**
	 * Adjusts sizeDelta so this panel's height and width stay within minSize and maxSize;
	 * constrained handles use the negated delta, so the replacement is negated too. With height
	 * 120, minSize 100 and an unconstrained y delta of -50, the height would be 70, so y becomes
	 * 100 - 120 = -20.
	 */
	private void clampResize (Point sizeDelta, ResizeHandle handle) {
		Dimension size = getWindowSize();
		if (handle.axis == DraggableFrame$ResizeRect$Axis.Y || handle.axis == DraggableFrame$ResizeRect$Axis.ALL) {
			int v = handle.constrained ? -sizeDelta.y : sizeDelta.y;
			if ((size.height + v ) < minSize) {
				sizeDelta.setLocation (sizeDelta.x, handle.constrained ? size.height - minSize : minSize - size.height);
			} else if (maxSize > 0 && (size.height + v ) > maxSize) {
				sizeDelta.setLocation (sizeDelta.x, handle.constrained ? size.height - maxSize : maxSize - size.height);
			}
		}
		if (handle.axis == DraggableFrame$ResizeRect$Axis.X || handle.axis == DraggableFrame$ResizeRect$Axis.ALL) {
			int v = handle.constrained ? -sizeDelta.x : sizeDelta.x;
			if ((size.width + v ) < minSize) {
				sizeDelta.setLocation (handle.constrained ? size.width - minSize : minSize - size.width, sizeDelta.y);
			}
			if (maxSize > 0 && (size.width + v ) > maxSize) {
				sizeDelta.setLocation (handle.constrained ? size.width - maxSize : maxSize - size.width, sizeDelta.y);
			}
		}
	}
	
	/**
	 * Adds dx and dy to the size on the chosen axes; the width step rereads the height, so an ALL
	 * resize keeps the height just set.
	 */
	private void applyAxisResize (int dx, int dy, DraggableFrame$ResizeRect$Axis axis) {
		Dimension currentSize = getWindowSize();
		if (axis == DraggableFrame$ResizeRect$Axis.Y || axis == DraggableFrame$ResizeRect$Axis.ALL) {
			setWindowSize (currentSize.width, currentSize.height + dy);
		}
		if (axis == DraggableFrame$ResizeRect$Axis.X || axis == DraggableFrame$ResizeRect$Axis.ALL) {
			setWindowSize (currentSize.width + dx, getWindowHeight());
		}
	}
	
	/**
	 * Subtracts the delta from the recorded bounds location, so positive values move left and up.
	 */
	private void moveWindowTo (Point delta) {
		Point location = getBoundsLocation();
		setWindowLocation(
			location.x - delta.x, 
			location.y - delta.y
		);
	}
	
	private void clampToScreen (Dimension size, Point delta) {
		clampPosition (size, delta, new Dimension (getWindowWidth(), getWindowHeight()));
	}
	
	/**
	 * Rewrites delta so the new top-left, location minus delta, keeps an object of the given size
	 * inside the anchor and screen edges.
	 */
	protected void clampPosition (Dimension screenSize, Point delta, Dimension objectSize) {
		if (! constrained) {
			return;
		}
		Point to = getBoundsLocation();
		int dx = to.x - delta.x;
		int dy = to.y - delta.y;
		int tx = delta.x;
		int ty = delta.y;
		int edgeX = anchor.x;
		int edgeWidth = screenSize.width;
		int edgeY = anchor.y;
		int edgeHeight = screenSize.height;
		if (relativeAnchor) {
			edgeX -= getWindowWidth();
			edgeY -= getWindowHeight();
			edgeWidth += getWindowWidth();
			edgeHeight += getWindowHeight();
		}
		// At x 10 with delta 30, the target is -20, left of edge 0, so tx = 30 + (-20) - 0 = 10
		// and the window stops at x 0. Past the right edge, tx puts the right side exactly on
		// edgeWidth.
		if (dx < edgeX) {
			tx = tx + dx - edgeX;
		} else if ((dx + objectSize.width) > (edgeWidth)) {
			tx = to.x - edgeWidth + objectSize.width;
		}
		if (dy < edgeY) {
			ty = ty + dy - edgeY;
		} else if ((dy + objectSize.height) > (edgeHeight)) {
			ty = to.y - edgeHeight + objectSize.height;
		}
		delta.setLocation (tx, ty);
	}
	
	public void mouseClicked (MouseEvent event) {
	}
	
	public void paintWindow (Graphics graphics) {
		if (content == null) return;
		// The cache is rebuilt when missing or when its size no longer matches the window; the
		// area is cleared first because the ARGB image may be partly transparent.
		if (cachedImage == null
			|| cachedImage.getWidth() != getWindowWidth() 
			|| cachedImage.getHeight() != getWindowHeight()
        ) {
			graphics.clearRect (0, 0, getWindowWidth(), getWindowHeight());
			renderImage();
        }
		graphics.drawImage (cachedImage, 0, 0, null);
	}
	
	private void renderImage() {
		// The image matches the window size, so paintWindow can reuse it until the window is
		// resized.
		BufferedImage image = new BufferedImage (getWindowWidth(), getWindowHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics =  (Graphics2D) image.getGraphics();
		if (! alternatePaint) {
			content.paintFrame (graphics, 0, 0, getWindowWidth(), getWindowHeight());
		} else {
			content.paintVertical (graphics, 0, 0, getWindowWidth(), getWindowHeight());
		}
		graphics.dispose();
		cachedImage = image;
	}

	/**
	 * The constructor creates exactly one of dialog and window, so this returns whichever exists.
	 */
	public Window getWindow() {
		return dialog != null ? dialog : window;
	}
	
	// The capture session handles panels like windows.

	public void setVisible (boolean on) {
		setShown (on);
	}

	public boolean isVisible() {
		return isShown();
	}

	public void setLocation (Point location) {
		setWindowLocation (location);
	}

	public void setSize (Dimension size) {
		setWindowSize (size);
	}

	public void dispose() {
		close();
	}

	public boolean isDisposed() {
		// A window is displayable only while it has native resources, so this also reads true
		// before the window is first shown or packed.
		return !getWindow().isDisplayable();
	}

	// The control windows read and move panels by these names.

	public Dimension getPanelSize() {
		return getWindowSize();
	}

	public int getPanelWidth() {
		return getWindowWidth();
	}

	public int getPanelHeight() {
		return getWindowHeight();
	}

	public Point getPanelLocation() {
		return getBoundsLocation();
	}

	public Point getWindowLocation() {
		return getBoundsLocation();
	}

	public Point getLocation() {
		return getBoundsLocation();
	}

	public Dimension getSize() {
		return getWindowSize();
	}

	public void setPanelSize (int width, int height) {
		setWindowSize (width, height);
	}

	public void moveTo (Point location) {
		setWindowLocation (location);
	}

	public void setPosition (int x, int y) {
		setWindowLocation (x, y);
	}

	public void addKeyHandler (KeyListener l) {
		addKeyListener (l);
	}

	public boolean isDisplayed() {
		return isShown();
	}

	public void refresh() {
		repaintWindow();
	}

	public void setCursor (Cursor cursor) {
		setWindowCursor (cursor);
	}

	public void updateCursor (Cursor cursor) {
		setWindowCursor (cursor);
	}

	public void refreshLayout() {
		repaintWindow();
	}

	/** An inactive panel cannot be dragged. */
	public void setActive (boolean active) {
		setLocked (! active);
	}

	/** A panel in full screen mode sits at the bottom centre of the screen. */
	public void setFullScreenMode (boolean on) {
		// Turning the mode off leaves the window where it is.
		if (! on) return;
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen, a 400x100 panel goes to 760, 980.
		setWindowLocation ((screen.width - getWindowWidth()) / 2, screen.height - getWindowHeight());
	}
}
