package com.lorromex;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Forwards each mouse event to every listener registered in Native.mouseListeners.
 */
class MouseListenerBroadcaster implements MouseEventListener {

    public void onReset() {
        // Iterates a copy so a listener can add or remove listeners during the callback without a
        // ConcurrentModificationException.
        ArrayList copy = new ArrayList(Native.mouseListeners);
        for (Iterator iter = copy.iterator(); iter.hasNext();) {
            MouseEventListener element = (MouseEventListener) iter.next();
            element.onReset();
        }
    }

    public void onMousePressed(Point screenLoc, MouseListener.Button button) {
        ArrayList copy = new ArrayList(Native.mouseListeners);
        for (Iterator iter = copy.iterator(); iter.hasNext();) {
            MouseEventListener element = (MouseEventListener) iter.next();
            element.onMousePressed(screenLoc, button);
        }
    }

    public void onMouseReleased(Point screenLoc, MouseListener.Button button) {
        ArrayList copy = new ArrayList(Native.mouseListeners);
        for (Iterator iter = copy.iterator(); iter.hasNext();) {
            MouseEventListener element = (MouseEventListener) iter.next();
            element.onMouseReleased(screenLoc, button);
        }
    }

    public void onMouseMoved(Point screenLoc) {
        ArrayList copy = new ArrayList(Native.mouseListeners);
        for (Iterator iter = copy.iterator(); iter.hasNext();) {
            MouseEventListener element = (MouseEventListener) iter.next();
            element.onMouseMoved(screenLoc);
        }
    }
    
    public void onEvent(BitMask mouseState){
        ArrayList copy = new ArrayList(Native.mouseListeners);
        for (Iterator iter = copy.iterator(); iter.hasNext();) {
            MouseEventListener element = (MouseEventListener) iter.next();
            element.onEvent(mouseState);
        }
    }
}
