/*
 * Gives the recorder a fixed capture area: a rectangle at the origin with the size chosen in
 * startRecorder, built new on each call.
 */
package com.lorromex.proxy;

import com.lorromex.LineListener2;

import java.awt.Dimension;
import java.awt.Rectangle;

class ScreenRegion implements LineListener2 {

    final CaptureManager owner;
    final Dimension size;

    ScreenRegion(CaptureManager owner, Dimension size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public Rectangle getBounds() {
        Rectangle r = new Rectangle(size);
        return r;
    }

}
