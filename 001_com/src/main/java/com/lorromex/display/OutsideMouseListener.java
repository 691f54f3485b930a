/*
 * Global mouse listener that is active while a CaptureOverlay is open; each press is handed to the
 * AWT event queue as an OutsideClickCheck, so the bounds test and the hide run on the event
 * thread.
 */
package com.lorromex.display;

import com.lorromex.MouseListener.Button;
import com.lorromex.NoOpMouseListener;

import java.awt.EventQueue;
import java.awt.Point;

class OutsideMouseListener extends NoOpMouseListener
{
    final CaptureOverlay overlay;

    OutsideMouseListener(CaptureOverlay overlay)
    {
        this.overlay = overlay;
    }

    @Override
    public void onPress(Point point, Button button)
    {
        EventQueue.invokeLater(new OutsideClickCheck(this, point));
    }
}
