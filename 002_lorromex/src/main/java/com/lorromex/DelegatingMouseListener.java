/*
 * Forwards every mouse callback unchanged to the wrapped target. Only a move does more: it first
 * stores the current time and point in MouseTracker's static fields, so that state is already
 * updated when the target handles the move.
 */
package com.lorromex;

import java.awt.Point;

final class DelegatingMouseListener implements MouseEventListener {
    final MouseEventListener target;

    DelegatingMouseListener(final MouseEventListener target) {
        this.target = target;
    }

    @Override
    public void onReset() {
        this.target.onReset();
    }

    @Override
    public void onMousePressed(final Point location, final MouseListener.Button button) {
        this.target.onMousePressed(location, button);
    }

    @Override
    public void onMouseReleased(final Point location, final MouseListener.Button button) {
        this.target.onMouseReleased(location, button);
    }

    @Override
    public void onMouseMoved(final Point location) {
        MouseTracker.lastMoveMs = System.currentTimeMillis();
        MouseTracker.lastPoint = location;
        this.target.onMouseMoved(location);
    }

    @Override
    public void onEvent(final BitMask event) {
        this.target.onEvent(event);
    }
}
