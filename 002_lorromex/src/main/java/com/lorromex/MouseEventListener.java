package com.lorromex;

import java.awt.Point;

/**
 * Receives mouse activity in screen coordinates.
 */
public interface MouseEventListener {

    void onReset(); 

    void onMousePressed(Point screenLoc, MouseListener.Button button);

    void onMouseReleased(Point screenLoc, MouseListener.Button button);

    void onMouseMoved(Point screenLoc);
    
    void onEvent(BitMask mouseState);
}
