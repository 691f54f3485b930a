package com.lorromex;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.lorromex.common.StatusListener;

/**
 * Write active mouse position and events to a sink.
 */
public class MouseEventRecorder implements Seekable, MouseEventListener,
    StatusListener
{
  /**
   * Set by setSuppressed; when true every in-region position is forced to -1 so nothing is
   * recorded inside.
   */
  private static boolean disabled = false;

  private LineListener2 region;

  private boolean wasOutside;

  private Point lastPoint;

  private long lastFrame = -1;

  private BitMask currentWindow, lastWindow;

  private int fps = 30;

  /**
   * Never assigned in this class, so the press and release early returns depend on its default of
   * false.
   */
  private static boolean suppressed;

  private static Dimension sizeOverride;

  public static void setSizeOverride(Dimension size)
  {
    // Stores a copy so later changes to the caller's Dimension have no effect.
    sizeOverride = size != null ? size.getSize() : null;
  }

  public static void setSuppressed(boolean suppressed)
  {
    MouseEventRecorder.disabled = suppressed;
  }

  private Queue pendingPresses = new ConcurrentLinkedQueue();

  Queue pendingReleases = new ConcurrentLinkedQueue();

  private CompletionListener sink;

  private CapturedMouse.ButtonAction lastAction = CapturedMouse.ButtonAction.noAction;

  private DragAction pointerSource;

  private ButtonEvent lastEvent;

  private KeyStateListener keyListener;

  public MouseEventRecorder(LineListener2 region, CompletionListener sink)
  {
    this(region, sink, new PointerSourceImpl());

    MouseTracker.start(this);
  }

  public MouseEventRecorder(LineListener2 region, CompletionListener sink,
      DragAction pointerSource)
  {
    this.region = region;
    this.sink = sink;
    this.pointerSource = pointerSource;
  }

  public void onReset()
  {
  }

  public void onMousePressed(Point pt, MouseListener.Button button)
  {
    if (suppressed)
      return;

    // Button ordinal plus one maps past noAction, which occupies the first action slot.
    pendingPresses.offer(new ButtonEvent(pt, CapturedMouse.ButtonAction.values()[button
        .ordinal() + 1], true));
  }

  public void onMouseReleased(Point pt, MouseListener.Button button)
  {
    if (suppressed)
      return;

    // Releases go into the press queue with pressed=false; pendingReleases is filled elsewhere.
    pendingPresses.offer(new ButtonEvent(pt, CapturedMouse.ButtonAction.values()[button
        .ordinal() + 1], false));
  }

  public void onMouseMoved(Point pt)
  {
  }

  public synchronized void onEvent(BitMask window)
  {
    this.currentWindow = window;
  }

  public void installKeyListener()
  {
    keyListener = new KeyPressForwarder(this);

    Native.addKeyListener(keyListener);
  }

  /**
   * Called once per frame position; repeated positions are ignored so each frame emits at most one
   * record set.
   */
  public synchronized void onProgress(long position)
  {
    if (lastFrame == position)
      return;

    lastFrame = position;

    Point pt = pointerSource.getPosition();

    // Skips output when pointer, queued events and window are all unchanged since the last frame.
    if (lastPoint != null && pt.equals(lastPoint) && pendingPresses.isEmpty()
        && pendingReleases.isEmpty() && currentWindow == lastWindow)
    {
      // No change.

      return;
    }

    CapturedMouse.ButtonAction pressAction = null;

    // Consumes at most one new button event per frame; duplicates of the previous event are
    // dropped and the rest wait for later frames.
    while (!pendingPresses.isEmpty())
    {
      ButtonEvent evt = (ButtonEvent) pendingPresses.remove();

      if (lastEvent != null && evt.equals(lastEvent))
        continue;

      lastEvent = evt;

      if (!evt.pressed)
      {
        // A release with no held action records a click, reported as a separate record before the
        // current state.
        if (lastAction == CapturedMouse.ButtonAction.noAction)
        {
          pressAction = evt.action;
        }

        lastAction = CapturedMouse.ButtonAction.noAction;
      }
      else
      {
        lastAction = evt.action;
      }

      // The record uses where the button event happened rather than the current pointer.
      pt = evt.point;

      break;
    }

    List releases = null;

    if (!pendingReleases.isEmpty())
    {
      releases = new ArrayList();

      while (!pendingReleases.isEmpty())
      {
        releases.add(pendingReleases.remove());
      }
    }

    Rectangle bounds = region.getBounds();

    Point location = bounds.getLocation();

    Dimension size = bounds.getSize();

    // Coordinates are relative to the region and cast to short, so values beyond 32767 wrap.
    short x = (short) (pt.x - location.x);

    short y = (short) (pt.y - location.y);

    int width = size.width;

    int height = size.height;

    if (disabled)
    {
      x = y = -1;
    }

    // Edges at zero are treated as outside, as is the -1 set when disabled.
    if (x > 0 && x < width && y > 0 && y < height)
    {
      Dimension scaleSize = null;

      // Only when the region size differs from the override is the region size attached, for
      // scaling.
      if (sizeOverride != null && !size.equals(sizeOverride))
      {
        scaleSize = new Dimension(size);
      }

      wasOutside = false;

      if (pressAction != null)
      {
        sink.onFrame(new CapturedFrame(new MouseRecord(x, y, pressAction,
            currentWindow, releases, scaleSize), position));
      }

      sink.onFrame(new CapturedFrame(new MouseRecord(x, y, lastAction,
          currentWindow, releases, scaleSize), position));
    }
    else
    {
      // Outside the region, releases are always flushed; otherwise a single outside marker is sent
      // until the pointer re-enters.
      if (releases != null)
      {
        sink.onFrame(new CapturedFrame(new MouseRecord((short) -1, (short) -1,
            CapturedMouse.ButtonAction.noAction, null, releases), position));
      }
      else if (!wasOutside)
      {
        // Report the pointer as outside the region once.

        sink.onFrame(new CapturedFrame(new MouseRecord((short) -1, (short) -1),
            position));
      }

      wasOutside = true;
    }

    lastPoint = pt;

    lastWindow = currentWindow;
  }

  public void onDone(boolean success)
  {
    sink.onDone();
    pointerSource.reset();
    MouseTracker.stop();

    if (keyListener != null)
    {
      Native.removeKeyListener(keyListener);
    }
  }

  /**
   * Next expected frame time; at 30 fps this is lastFrame + 33 ms.
   */
  public long getPosition()
  {
    return lastFrame + 1000 / fps;
  }

  public void setPosition(long position)
  {
    onProgress(position);
  }

  public void close()
  {
    onDone(true);
  }
}
