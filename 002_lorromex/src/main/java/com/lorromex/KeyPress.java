package com.lorromex;

import java.io.Serializable;

/**
 * A key state recorded with the mouse events (kept in MouseRecord.points and serialized into the
 * mouse file).
 */
public class KeyPress implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int keyCode;
    public final boolean shift;
    public final boolean alt;
    public final boolean control;

    public KeyPress(int keyCode, boolean shift, boolean alt, boolean control) {
        this.keyCode = keyCode;
        this.shift = shift;
        this.alt = alt;
        this.control = control;
    }
}
