/*
 * Action listener that flags the container's popup as exiting and starts a one-shot 250 ms Swing
 * timer, whose CallbackActionListener does the follow-up work.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class ExitAction implements ActionListener
{
    final AnnotationPlayImageContainer container;

    ExitAction(AnnotationPlayImageContainer container)
    {
        this.container = container;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        container.m_popupExit = true;
        container.m_popupExitTimer = new Timer(250, new CallbackActionListener(this));
        // Without this the timer would fire every 250 ms instead of once.
        container.m_popupExitTimer.setRepeats(false);
        container.m_popupExitTimer.start();
    }
}
