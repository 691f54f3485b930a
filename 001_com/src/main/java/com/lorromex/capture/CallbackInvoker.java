/*
 * Action listener that, when fired, calls finish on the callback held by the popup exit listener's
 * container.
 */
package com.lorromex.capture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CallbackInvoker implements ActionListener {
    final PopupExitListener owner;

    CallbackInvoker(PopupExitListener popupexitlistener) {
        owner = popupexitlistener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.container.m_callback.finish();
    }
}
