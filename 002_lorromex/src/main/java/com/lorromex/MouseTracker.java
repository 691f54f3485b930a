/*
 * Tracks the pointer through Native calls. getPosition returns the cached lastPoint. It polls the
 * native position only when no point is cached or lastMoveMs is at least 5 seconds old, and then
 * at most once per 100 ms. start and stop register and remove a DelegatingMouseListener.
 */
package com.lorromex;

import java.awt.Point;

public class MouseTracker {

    private static long lastPollMs = -1;
    static long lastMoveMs = -1;
    static Point lastPoint = null;
    private static MouseEventListener listener;

    public static Point getPosition() {
	long ms = System.currentTimeMillis();
	if (lastPoint == null || lastMoveMs <= (ms - 5000L)) {
	    if (lastPoint == null || lastPollMs < (ms - 100L)) {
		int[] ret = new int[2];
		Native.grabMousePosition(ret);
		lastPoint = new Point(ret[0], ret[1]);
		lastPollMs = ms;
	    }
	}
	return lastPoint;
    }

    public static void setListener(MouseEventListener l) {
	listener = new DelegatingMouseListener(l);
	Native.addMouseListener(listener);
    }

    public static void removeListener() {
	Native.removeMouseListener(listener);
    }

    /** Follows the pointer for the recorder until stop. */
    public static void start(MouseEventListener l) {
	setListener(l);
    }

    public static void stop() {
	removeListener();
    }
}
