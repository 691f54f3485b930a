/*
 * Turns an undecorated, always-on-top AWT window into a frame the user drags with the mouse or
 * resizes through handles, optionally moving and resizing a group of linked frames together. A
 * press records dragStart, and throttled drag events turn the pointer movement into a delta.
 * resolveMove clamps that delta to the screen and to size limits before moving or resizing the
 * windows. Location and size are tracked in bounds, and drag state shared by all instances lives
 * in static fields, so one drag runs at a time. Painting draws a cached image of the skin over the
 * window's children.
 */
package com.lorromex.display;

import com.lorromex.Native;
import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;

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
import java.util.List;

public class DraggableFrame implements MouseListener, MouseMotionListener {
  /**
   * Static, so after one failure to make a window non-opaque no frame tries again.
   */
  private static boolean supportsOpacity = true;

  private Window frame;
  private java.awt.Dialog dialog;

  private Point anchorPoint;
  private Point dragStart;
  private Date lastMoveTime;
  private boolean locked;
  private boolean clampEnabled;
  private boolean keepAnchorRelative;
  private List linkedWindows;
  private RecordingStateListener eventListener;
  private ResizeHandles resizeRect;
  /**
   * Static copies of the current drag's handles, cursor and aspect-lock state, set by beginDrag
   * and mouseDragged and cleared by endDrag, shared by every frame.
   */
  private static ResizeHandles activeResizeRect;
  private static Cursor savedCursor;

  protected FrameSkin skin;
  private int minSize;
  /**
   * Limits that applyResizeLimits applies to both width and height; a maxSize of zero or less
   * means no upper limit.
   */
  private int maxSize;
  private boolean altRender;
  private static boolean aspectLocked;
  private static FloatSupplier aspectSource;
  static float aspectRatio;
  static Point aspectAnchor;
  /**
   * Tracked location and size: getWindowLocation reads from here and not from the window, so moves
   * must go through the setWindowLocation methods to keep the two in step.
   */
  private Rectangle bounds;
  private static boolean globalAspectLock = false;
  private BufferedImage cachedImage;

  /**
   * When set, every frame's drags keep the aspect ratio even without Shift held.
   */
  public static void setGlobalAspectLock(boolean enabled) {
    globalAspectLock = enabled;
  }

  public DraggableFrame(Frame frame, Point location, FrameSkin skin) {
    this(frame, skin.getSize(), location, skin);
  }

  public DraggableFrame(Frame frame, Dimension size, Point location, Component component) {
    this(frame, size, location, (FrameSkin) null);
    getWindow().add(component);
  }

  public DraggableFrame(Frame frame, Dimension size, Point location, Component component, boolean useDialog) {
    this(frame, size, location, (FrameSkin) null, useDialog);
    getWindow().add(component);
  }

  public DraggableFrame(Frame frame, Dimension size, Point location, FrameSkin skin) {
    this(frame, size, location, skin, false);
  }

  public DraggableFrame(Frame frame, Dimension size, Point location, FrameSkin skin, boolean useDialog) {
    anchorPoint = new Point(0, 0);
    locked = false;
    clampEnabled = true;
    keepAnchorRelative = false;
    minSize = 100;
    maxSize = -1;

    // A plain Window is used unless useDialog is set, or OsUtil.isMacOsX() is true while
    // OsUtil.isJava17() is false; in those cases an undecorated, non-resizable Dialog is used.
    if (!useDialog && (!OsUtil.isMacOsX() || OsUtil.isJava17())) {
      this.frame = new Window(frame) {
        @Override
        public void paint(Graphics graphics) {
          super.paint(graphics);
          // The cached skin image is drawn after the children, so it lies over them.
          drawCached(graphics);
        }
      };
    } else {
      dialog = new Dialog(frame) {
        @Override
        public void update(Graphics graphics) {
          // Calling paint directly skips the background clear that the default update performs
          // first.
          paint(graphics);
        }

        @Override
        public void paint(Graphics graphics) {
          super.paint(graphics);
          drawCached(graphics);
        }
      };

      dialog.setResizable(false);
      dialog.setUndecorated(true);
    }

    this.skin = skin;
    getWindow().setLocation(location);
    getWindow().setSize(size);
    getWindow().setAlwaysOnTop(true);

    bounds = new Rectangle(location, size);
    if (skin != null && skin.getBackground() != null) {
      getWindow().setBackground(skin.getBackground());
    }

    getWindow().addMouseListener(this);
    getWindow().addMouseMotionListener(this);
  }

  /**
   * Supplies the ratio captured when an aspect-locked drag starts; shared by all frames.
   */
  public static void setAspectSource(FloatSupplier supplier) {
    aspectSource = supplier;
  }

  /**
   * Goes through reflection to com.sun.awt.AWTUtilities; any exception, including the class being
   * absent, turns supportsOpacity off and leaves the background unchanged.
   */
  public void enableTransparency() {
    if (supportsOpacity) {
      try {
        Class.forName("com.sun.awt.AWTUtilities")
            .getMethod("setWindowOpaque", Window.class, boolean.class)
            .invoke(null, getWindow(), false);
        getWindow().setBackground(new Color(0, 0, 0, 0));
      } catch (Exception e) {
        supportsOpacity = false;
      }
    }
  }

  public void setAltRender(boolean value) {
    altRender = value;
  }

  public void setSkin(FrameSkin skin) {
    FrameSkin oldSkin = this.skin;
    this.skin = skin;

    // The window takes the new skin's size only if the old skin had a middle image and the window
    // still had the old skin's size, so a window the user resized keeps its size.
    if (oldSkin != null
        && oldSkin.getMiddle() != null
        && getWindow().getSize().equals(oldSkin.getSize())) {
      getWindow().setSize(this.skin.getSize());
    }
    // Dropping the cache makes the next paint render the new skin.
    cachedImage = null;
    getWindow().repaint();
  }

  public void setMinSize(int minSize) {
    this.minSize = minSize;
  }

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public void setResizeRect(ResizeHandles rect) {
    resizeRect = rect;
  }

  public ResizeHandles getResizeRect() {
    return resizeRect;
  }

  public void setEventListener(RecordingStateListener listener) {
    eventListener = listener;
  }

  public RecordingStateListener getEventListener() {
    return eventListener;
  }

  public void setLinkedWindows(List windows) {
    linkedWindows = windows;
  }

  public void setKeepAnchorRelative(boolean value) {
    keepAnchorRelative = value;
  }

  public void setLocked(boolean value) {
    locked = value;
  }

  public boolean isLocked() {
    return locked;
  }

  /**
   * Moves the window from code in resolveMove's negated convention, so dragBy(10, 0) moves it 10
   * pixels left when nothing clamps it; listeners get the same begin and end calls as a mouse
   * drag.
   */
  public void dragBy(int dx, int dy) {
    beginDrag();
    computeMove(dx, dy);
    endDrag();
  }

  @Override
  public void mouseEntered(MouseEvent event) {
    updateCursor(event.getPoint());
  }

  @Override
  public void mouseMoved(MouseEvent event) {}

  @Override
  public void mouseExited(MouseEvent event) {}

  @Override
  public void mousePressed(MouseEvent event) {
    if (!locked) {
      updateCursor(event.getPoint());
      beginDrag();
      // Screen coordinates from Native are used because the window itself moves during the drag,
      // which would shift window-relative event coordinates.
      dragStart = Native.getMousePosition();
    }
  }

  @Override
  public void mouseDragged(MouseEvent event) {
    Point mouse = Native.getMousePosition();
    // 0x40 is InputEvent.SHIFT_DOWN_MASK, so holding Shift or having the global lock on keeps the
    // aspect ratio.
    aspectLocked = (event.getModifiersEx() & 0x40) == 64;
    if (!aspectLocked) {
      aspectLocked = globalAspectLock;
    }

    // Anchor and ratio are captured on the first locked drag event and kept until the lock ends,
    // so setAspectSource must have been called before a locked drag.
    if (aspectLocked && aspectAnchor == null) {
      aspectAnchor = dragStart;
      aspectRatio = aspectSource.getFloat();
      Log.info("Starting aspect lock: " + aspectRatio);
    } else if (!aspectLocked) {
      aspectAnchor = null;
    }

    dragTo(mouse, false);
  }

  @Override
  public void mouseReleased(MouseEvent event) {
    // force bypasses the 50 ms throttle so the final pointer position is applied.
    dragTo(Native.getMousePosition(), true);
    endDrag();
  }

  public void addWindowKeyListener(KeyListener listener) {
    getWindow().addKeyListener(listener);
  }

  public boolean isWindowVisible() {
    return getWindow().isVisible();
  }

  public void setWindowVisible(boolean visible) {
    getWindow().setVisible(visible);
  }

  public void disposeWindow() {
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

  public Point getWindowLocation() {
    return bounds.getLocation();
  }

  public void setWindowSize(Dimension size) {
    bounds.setSize(size);
    getWindow().setSize(size);
  }

  public void setWindowSizeXY(int width, int height) {
    bounds.setSize(width, height);
    getWindow().setSize(width, height);
  }

  public void setWindowLocation(Point location) {
    bounds.setLocation(location);
    getWindow().setLocation(location);
  }

  public void setWindowLocationXY(int x, int y) {
    bounds.setLocation(x, y);
    getWindow().setLocation(x, y);
  }

  public void repaintWindow() {
    getWindow().repaint();
  }

  public void repaintRegion(int x, int y, int width, int height) {
    getWindow().repaint(x, y, width, height);
  }

  public Cursor getWindowCursor() {
    return getWindow().getCursor();
  }

  public void setWindowCursor(Cursor cursor) {
    getWindow().setCursor(cursor);
  }

  protected void updateCursor(Point point) {
    // During a resize drag the cursor saved by beginDrag is kept, so it doesn't change as the
    // pointer crosses the window.
    if (savedCursor != null) {
      getWindow().setCursor(savedCursor);
    } else {
      // Cursor 0 is DEFAULT_CURSOR, shown while locked; 13 is MOVE_CURSOR.
      Cursor cursor =
          Cursor.getPredefinedCursor(locked ? 0 : 13);

      // With resize handles, the direction picks N_RESIZE (8), E_RESIZE (11), or one of NE, NW, SW
      // and SE_RESIZE (7, 6, 4, 5).
      if (resizeRect != null) {
        switch (ResizeMaps.directionMap[resizeRect.direction.ordinal()]) {
          case 1:
          case 2:
            cursor = Cursor.getPredefinedCursor(8);
            break;
          case 3:
          case 4:
            cursor = Cursor.getPredefinedCursor(11);
            break;
          case 5:
            cursor = Cursor.getPredefinedCursor(7);
            break;
          case 6:
            cursor = Cursor.getPredefinedCursor(6);
            break;
          case 7:
            cursor = Cursor.getPredefinedCursor(4);
            break;
          case 8:
            cursor = Cursor.getPredefinedCursor(5);
            break;
        }
      }
      getWindow().setCursor(cursor);
    }
  }

  private void beginDrag() {
    // Takes this frame's handles for the whole drag; the null lastMoveTime lets the first drag
    // event through the throttle.
    activeResizeRect = resizeRect;
    lastMoveTime = null;
    if (activeResizeRect != null) {
      savedCursor = getWindow().getCursor();
    }
    if (eventListener != null) {
      // The second argument tells the listener whether this is a resize rather than a move.
      eventListener.onRecordingChanged(this, activeResizeRect != null);
    }
  }

  private void endDrag() {
    if (eventListener != null) {
      eventListener.onResumed(this, activeResizeRect != null);
    }
    // Clearing the shared state lets the next drag on any frame start fresh.
    activeResizeRect = null;
    savedCursor = null;
    aspectLocked = false;
    aspectAnchor = null;
  }

  private void dragTo(Point point, boolean force) {
    if (dragStart == null) {
      return;
    }

    // Non-forced updates within 50 ms of the previous one are dropped.
    if (!force
        && lastMoveTime != null
        && new Date().getTime() - lastMoveTime.getTime() < 50L) {
      return;
    }
    lastMoveTime = new Date();

    // Aspect lock applies only to resizes from a handle whose direction name has more than one
    // letter, such as NW or SE.
    if (activeResizeRect != null
        && activeResizeRect.direction.name().length() > 1
        && aspectLocked) {
      float slope;
      // NW and SE move along a positive slope in screen coordinates, where y grows downward; other
      // directions use the negative ratio.
      if (activeResizeRect.direction != DraggableFrame$ResizeRect$Direction.NW
          && activeResizeRect.direction != DraggableFrame$ResizeRect$Direction.SE) {
        slope = -aspectRatio;
      } else {
        slope = aspectRatio;
      }

      // Project the pointer onto the diagonal through the anchor so the aspect ratio is kept.
      float perpSlope = -1.0F / slope;
      // Example: ratio 0.5 at SE, anchor (100, 100), pointer (200, 120): bLine = 50, bPerp = 520,
      // x = 470 / 2.5 = 188, y = 144.
      int bLine = (int) (aspectAnchor.y - slope * aspectAnchor.x);
      int bPerp = (int) (point.y - perpSlope * point.x);
      int x = (int) ((bPerp - bLine) / (slope - perpSlope));
      int y = (int) (slope * x + (float) bLine);
      Point locked = new Point(x, y);
      point = locked;

      Point dragDelta = new Point(point.x - dragStart.x, point.y - dragStart.y);
      // Dry run with constrainOnly; if clamping or size limits would change either component, the
      // update is skipped so a partial move never breaks the ratio.
      Point moveDelta = resolveMove(-dragDelta.x, -dragDelta.y, true);

      if (dragDelta.x != -moveDelta.x || dragDelta.y != -moveDelta.y) {
        return;
      }
    }

    // delta is pointer minus dragStart; it is negated for computeMove because moveTo subtracts.
    Point delta = new Point(point.x - dragStart.x, point.y - dragStart.y);
    if (delta.equals(new Point(0, 0))) {
      return;
    }

    Point result =
        computeMove(-delta.x, -delta.y);

    // dragStart advances only by the move actually applied, so any clamped part stays pending.
    // Example: dragStart (10, 10), pointer (15, 12), no clamping: result (-5, -2) moves the window
    // by (5, 2) and dragStart becomes (15, 12).
    dragStart = new Point(dragStart.x - result.x, dragStart.y - result.y);
  }

  private Point computeMove(int dx, int dy) {
    return resolveMove(dx, dy, false);
  }

  /**
   * Returns the delta actually applied, where new location equals old location minus delta; with
   * constrainOnly it only computes that delta. A locked frame returns (0, 0) and moves nothing.
   */
  private Point resolveMove(int dx, int dy, boolean constrainOnly) {
    if (locked) {
      return new Point();
    }

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Point delta = new Point(dx, dy);

    // Without linked windows only this frame is clamped and moved.
    if (linkedWindows == null) {
      clampToScreen(screenSize, delta);
      if (constrainOnly) {
        return delta;
      }
      moveTo(delta);
      if (eventListener != null) {
        eventListener.onPaused(this, false);
      }
    } else {
      // First pass: each visible linked frame clamps the original delta, and dx and dy keep the
      // smallest magnitude found, so no frame leaves the screen.
      for (Object obj : linkedWindows) {
        DraggableFrame linked = (DraggableFrame) obj;
        if (!linked.isWindowVisible()) {
          continue;
        }

        boolean lockX = false;
        boolean lockY = false;

        // During a resize, only frames named by a move handle take part; a handle's axis can
        // exempt one axis from being shrunk.
        if (activeResizeRect != null) {
          boolean found = false;
          for (FrameResizeHandle handle : (List<FrameResizeHandle>) activeResizeRect.moveHandles) {
            if (handle != null && handle.frame == linked) {
              switch (ResizeMaps.axisMap[handle.axis.ordinal()]) {
                case 1:
                  lockY = true;
                  break;
                case 2:
                  lockX = true;
                  break;
                default:
                  break;
              }
              found = true;
            }
          }
          if (!found) {
            continue;
          }
        }

        Dimension linkedSize =
            new Dimension(linked.getWindowWidth(), linked.getWindowHeight());

        // A frame named by a resize spec is clamped at the size it would have after the resize;
        // reversed flips the signs and an X or Y axis zeroes the other component.
        if (activeResizeRect != null) {
          for (ResizeSpec spec : (List<ResizeSpec>) activeResizeRect.resizeSpecs) {
            if (spec != null && spec.frame == linked) {
              int mx = dx;
              int my = dy;
              if (spec.reversed) {
                mx = -dx;
                my = -dy;
              }
              if (spec.axis == DraggableFrame$ResizeRect$Axis.Y) {
                mx = 0;
              } else if (spec.axis == DraggableFrame$ResizeRect$Axis.X) {
                my = 0;
              }
              linkedSize = new Dimension(
                  linked.getWindowWidth() + mx,
                  linked.getWindowHeight() + my);
              break;
            }
          }
        }

        Point linkedDelta = new Point(delta);
        linked.clampToEdges(screenSize, linkedDelta, linkedSize);

        if (!lockX && Math.abs(linkedDelta.getX()) < Math.abs(dx)) {
          dx = (int) linkedDelta.getX();
        }
        if (!lockY && Math.abs(linkedDelta.getY()) < Math.abs(dy)) {
          dy = (int) linkedDelta.getY();
        }
      }

      // Each resize spec then cuts the delta to its own frame's min and max size.
      if (activeResizeRect != null) {
        Point resizeDelta = new Point(dx, dy);
        for (ResizeSpec spec : (List<ResizeSpec>) activeResizeRect.resizeSpecs) {
          if (spec != null) {
            spec.frame.applyResizeLimits(resizeDelta, spec);
          }
        }
        dx = resizeDelta.x;
        dy = resizeDelta.y;
      }

      if (constrainOnly) {
        return new Point(dx, dy);
      }

      // Second pass: a plain drag moves every linked frame by the same delta; a resize resizes
      // spec frames and moves handle frames by the handler's transformed delta, limited to the
      // handle's axis.
      for (Object obj : linkedWindows) {
        DraggableFrame linked = (DraggableFrame) obj;

        if (activeResizeRect == null) {
          linked.moveTo(new Point(dx, dy));
        } else {
          for (ResizeSpec spec : (List<ResizeSpec>) activeResizeRect.resizeSpecs) {
            if (spec != null && spec.frame == linked) {
              int mx = dx;
              int my = dy;
              if (spec.reversed) {
                mx = -dx;
                my = -dy;
              }
              if (spec.axis == DraggableFrame$ResizeRect$Axis.Y) {
                mx = 0;
              } else if (spec.axis == DraggableFrame$ResizeRect$Axis.X) {
                my = 0;
              }
              linked.applyResize(mx, my, spec.axis);
              break;
            }
          }
          for (FrameResizeHandle handle : (List<FrameResizeHandle>) activeResizeRect.moveHandles) {
            if (handle != null && handle.frame == linked) {
              Point linkedPoint = new Point(dx, dy);
              linkedPoint = handle.handler.transform(linkedPoint);

              switch (ResizeMaps.axisMap[handle.axis.ordinal()]) {
                case 1:
                  linked.moveTo(new Point(linkedPoint.x, 0));
                  break;
                case 2:
                  linked.moveTo(new Point(0, linkedPoint.y));
                  break;
                case 3:
                  linked.moveTo(linkedPoint);
                  break;
              }
            }
          }
        }
      }

      if (eventListener != null) {
        eventListener.onPaused(this, activeResizeRect != null);
      }
    }

    return new Point(dx, dy);
  }

  /**
   * Rewrites point in place so the spec's frame stays within minSize and maxSize. Example: height
   * 120, minSize 100, point.y -30, not reversed: 90 is too small, so point.y becomes 100 - 120 =
   * -20.
   */
  private void applyResizeLimits(Point point, ResizeSpec spec) {
    Dimension size = getWindowSize();

    if (spec.axis == DraggableFrame$ResizeRect$Axis.Y
        || spec.axis == DraggableFrame$ResizeRect$Axis.ALL) {
      int delta = spec.reversed ? -point.y : point.y;
      if (size.height + delta < minSize) {
        point.setLocation(
            point.x,
            spec.reversed ? size.height - minSize : minSize - size.height);
      } else if (maxSize > 0 && size.height + delta > maxSize) {
        point.setLocation(
            point.x,
            spec.reversed ? size.height - maxSize : maxSize - size.height);
      }
    }

    if (spec.axis == DraggableFrame$ResizeRect$Axis.X
        || spec.axis == DraggableFrame$ResizeRect$Axis.ALL) {
      int delta = spec.reversed ? -point.x : point.x;
      if (size.width + delta < minSize) {
        point.setLocation(
            spec.reversed ? size.width - minSize : minSize - size.width,
            point.y);
      }
      if (maxSize > 0 && size.width + delta > maxSize) {
        point.setLocation(
            spec.reversed ? size.width - maxSize : maxSize - size.width,
            point.y);
      }
    }
  }

  /**
   * Height is set first; the width step reads getWindowHeight(), so the new height is kept, and
   * setWindowSizeXY keeps bounds in step.
   */
  private void applyResize(int dx, int dy, DraggableFrame$ResizeRect$Axis axis) {
    Dimension size = getWindowSize();
    if (axis == DraggableFrame$ResizeRect$Axis.Y
        || axis == DraggableFrame$ResizeRect$Axis.ALL) {
      setWindowSizeXY(size.width, size.height + dy);
    }
    if (axis == DraggableFrame$ResizeRect$Axis.X
        || axis == DraggableFrame$ResizeRect$Axis.ALL) {
      setWindowSizeXY(size.width + dx, getWindowHeight());
    }
  }

  private void moveTo(Point delta) {
    // Subtracts delta from the tracked location, not the window's reported one.
    Point current = getWindowLocation();
    setWindowLocationXY(
        current.x - delta.x,
        current.y - delta.y);
  }

  private void clampToScreen(Dimension screenSize, Point delta) {
    clampToEdges(
        screenSize,
        delta,
        new Dimension(getWindowWidth(), getWindowHeight()));
  }

  // Shrinks the move in delta so that a window of the given size stays within the screen bounds.
  protected void clampToEdges(Dimension screenSize, Point delta,
      Dimension size) {
    if (!clampEnabled) {
      return;
    }

    Point current = getWindowLocation();
    int newLeft = current.x - delta.x;
    int newTop = current.y - delta.y;
    int left = delta.x;
    int top = delta.y;

    int anchorX = anchorPoint.x;
    int maxRight = screenSize.width;
    int anchorY = anchorPoint.y;
    int maxBottom = screenSize.height;

    // Widens the allowed area by the window's own width and height on every side, so the window
    // may move fully past an edge.
    if (keepAnchorRelative) {
      anchorX -= getWindowWidth();
      anchorY -= getWindowHeight();
      maxRight += getWindowWidth();
      maxBottom = maxBottom + getWindowHeight();
    }

    // Example: screen 1920 wide, window 300, x 1600, delta.x -50: newLeft 1650 overflows, so left
    // becomes 1600 - 1920 + 300 = -20 and the right edge lands on 1920.
    if (newLeft < anchorX) {
      left += newLeft - anchorX;
    } else if (newLeft + size.width > maxRight) {
      left = current.x - maxRight + size.width;
    }

    if (newTop < anchorY) {
      top += newTop - anchorY;
    } else if (newTop + size.height > maxBottom) {
      top = current.y - maxBottom + size.height;
    }

    delta.setLocation(left, top);
  }

  @Override
  public void mouseClicked(MouseEvent event) {}

  public void drawCached(Graphics graphics) {
    if (skin == null) {
      return;
    }

    // With no skin nothing is drawn; the cache is rebuilt when missing or when the window size no
    // longer matches, and only then is the area cleared first.
    if (cachedImage == null
        || cachedImage.getWidth() != getWindowWidth()
        || cachedImage.getHeight() != getWindowHeight()) {
      graphics.clearRect(0, 0, getWindowWidth(), getWindowHeight());
      renderCache();
    }

    graphics.drawImage(cachedImage, 0, 0, null);
  }

  private void renderCache() {
    // ARGB keeps the skin's transparency in the cached image.
    BufferedImage image = new BufferedImage(
        getWindowWidth(), getWindowHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = (Graphics2D) image.getGraphics();

    // altRender picks paintTiled instead of paintBorder.
    if (!altRender) {
      skin.paintBorder(graphics, 0, 0, getWindowWidth(), getWindowHeight());
    } else {
      skin.paintTiled(graphics, 0, 0, getWindowWidth(), getWindowHeight());
    }

    graphics.dispose();
    cachedImage = image;
  }

  public Window getWindow() {
    // The constructor creates exactly one of dialog and frame.
    return dialog != null ? dialog : frame;
  }
}
