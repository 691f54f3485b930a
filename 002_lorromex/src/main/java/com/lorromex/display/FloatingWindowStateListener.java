/*
 * Hides a floating window when its owner is iconified and shows it again when the owner leaves
 * that state. hiddenByState records whether the hide came from iconifying, so a window hidden for
 * another reason is not brought back. On platforms that need it, the restore runs after a 250 ms
 * single-shot Swing timer.
 */
package com.lorromex.display;

import com.lorromex.common.Platform;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.Timer;

class FloatingWindowStateListener
    implements WindowStateListener
{

    final FloatingWindow window;
    /**
     * Set only by hideIfShowing and cleared only by restoreIfHidden.
     */
    boolean hiddenByState;

    FloatingWindowStateListener(FloatingWindow wnd)
    {
        window = wnd;
        hiddenByState = false;
    }

    public void windowStateChanged(WindowEvent event)
    {
        // state 1 is Frame.ICONIFIED
        if (event.getOldState() == 1 && event.getNewState() != 1)
        {
            if (Platform.requiresDelayedRestore())
            {
                // The timer's action is given this listener, and it fires once because repeats are
                // switched off.
                Timer t = new Timer(250, new RestoreTimerAction(this));
                t.setRepeats(false);
                t.start();
            } else
            {
                restoreIfHidden();
            }
        } else
        if (event.getOldState() != 1 && event.getNewState() == 1)
            hideIfShowing();
    }

    public void restoreIfHidden()
    {
        if (hiddenByState)
        {
            // Hides and then shows the window, then clears the flag so a second restore does
            // nothing.
            window.setVisible(false);
            window.setVisible(true);
            hiddenByState = false;
        }
    }

    public void hideIfShowing()
    {
        // A window that is already hidden is left alone and the flag stays false, so a later
        // restore will not show it.
        if (window.isVisible())
        {
            hiddenByState = true;
            window.setVisible(false);
        }
    }
}
