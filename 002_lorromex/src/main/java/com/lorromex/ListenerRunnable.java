package com.lorromex;

import com.lorromex.common.Logger;

/**
 * Body of the native listener thread: runs the blocking native key/mouse loop until killListener.
 */
class ListenerRunnable implements Runnable {
    final String[] hotKeys;

    ListenerRunnable(String[] hotKeys) {
        this.hotKeys = hotKeys;
    }

    public void run() {
        try {
            Logger.info("Starting native listener.");
            boolean ok = Native.runListener(hotKeys);
            Logger.info("Native listener ended (ok: " + ok + ")");
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
