/*
 * Fans each key-state event out, unchanged and in list order, to every listener in the shared
 * Native.keyListeners list.
 */
package com.lorromex;

import java.util.List;

final class ListenerBroadcaster implements KeyStateListener {
    @Override
    public void onKeyState(int mask, boolean isPressed, boolean isAlpha, boolean isAccel) {
        for (final KeyStateListener next : (List<KeyStateListener>) Native.keyListeners) {
            next.onKeyState(mask, isPressed, isAlpha, isAccel);
        }
    }
}
