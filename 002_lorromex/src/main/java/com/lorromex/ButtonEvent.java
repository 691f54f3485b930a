package com.lorromex;

import java.awt.Point;

/**
 * A queued button press or release, with where it happened.
 */
class ButtonEvent {
    final Point point;
    final CapturedMouse.ButtonAction action;
    final boolean pressed;

    ButtonEvent(Point point, CapturedMouse.ButtonAction action, boolean pressed) {
        this.point = point;
        this.action = action;
        this.pressed = pressed;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ButtonEvent)) return false;
        ButtonEvent e = (ButtonEvent) o;
        return pressed == e.pressed && action == e.action && (point == null ? e.point == null : point.equals(e.point));
    }

    @Override
    public int hashCode() {
        return (point == null ? 0 : point.hashCode()) * 31 + action.ordinal() * 2 + (pressed ? 1 : 0);
    }
}
