/*
 * Callback that logs each hot-key message and hands it to a ShortcutDispatchTask on the Swing
 * event thread; onStart does nothing.
 */
package com.lorromex.capture;

import com.lorromex.common.Logger;

import java.awt.EventQueue;

class ShortcutOwner implements com.lorromex.Callback
{
    final CaptureSession capture;

    ShortcutOwner(CaptureSession captureSession)
    {
        this.capture = captureSession;
    }

    public void onStart()
    {
    }

    public synchronized void onMessage(String s)
    {
        Logger.log("Hot key pressed: " + s);
        EventQueue.invokeLater(new ShortcutDispatchTask(this, s));
    }
}
