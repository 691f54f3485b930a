/*
 * Holds one mouse sample: position, button action, modifier bits, a list of points, a size and a
 * zoom. A negative coordinate marks the record as unset, and the no-argument constructor creates
 * such a record. scale makes a new record with multiplied coordinates, the same other references,
 * and interpolated set.
 */
package com.lorromex;

import java.awt.Dimension;
import java.util.List;

public class MouseRecord {
    public MouseRecord() { xPos = yPos = -1; }
    public MouseRecord(short xPos, short yPos) {
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public MouseRecord(short xPos, short yPos, CapturedMouse.ButtonAction action) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.button = action;
    }

    public MouseRecord(short xPos, short yPos, CapturedMouse.ButtonAction action, BitMask mods, List atCaptured) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.button = action;
        this.stateBits = mods;
        this.points = atCaptured;
    }

    public MouseRecord(short xPos, short yPos, CapturedMouse.ButtonAction action, BitMask mods, List atCaptured, Dimension size) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.button = action;
        this.stateBits = mods;
        this.points = atCaptured;
        this.size = size;
    }

    public boolean isUnset() { return xPos < 0 || yPos < 0; }

    public short xPos;
    public short yPos;
    public CapturedMouse.ButtonAction button = CapturedMouse.ButtonAction.noAction;
    public BitMask stateBits;
    public List points;
    public Dimension size;
    /** set on records produced by scale(float) */
    public boolean interpolated;
    public float zoom;

    /**
     * Scale mouse record information
     */
    public MouseRecord scale(float scale) {
        // An unset record comes back as the same object, unscaled and not marked interpolated.
        if (isUnset()) { return this; }

        // The short cast truncates, so x 101 at scale 0.5 becomes 50; stateBits, points and size
        // are this record's objects.
        MouseRecord scaled = new MouseRecord((short)(xPos * scale), (short)(yPos * scale), button, stateBits, points, size);

        scaled.interpolated = true;
        scaled.zoom = zoom;

        return scaled;
    }
}
