/*
 * Forwards each key event it receives to every KeyListener held in EventBus.keyListeners, in that
 * collection's iteration order. Typed, pressed and released events are handled alike.
 */
package com.lorromex.common;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;

final class KeyListenerBroadcaster implements KeyListener {

    public void keyTyped(KeyEvent e) {
        Iterator iter = EventBus.keyListeners.iterator();
        while (iter.hasNext()) {
            // Entries are cast to KeyListener, so any other kind of object in the collection
            // throws ClassCastException and the remaining listeners miss that event.
            KeyListener l = (KeyListener)iter.next();
            l.keyTyped(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        Iterator iter = EventBus.keyListeners.iterator();
        while (iter.hasNext()) {
            KeyListener l = (KeyListener)iter.next();
            l.keyPressed(e);
        }
    }

    public void keyReleased(KeyEvent e) {
        Iterator iter = EventBus.keyListeners.iterator();
        while (iter.hasNext()) {
            KeyListener l = (KeyListener)iter.next();
            l.keyReleased(e);
        }
    }

}
