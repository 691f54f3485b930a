/*
 * Runnable that, when run, shows a fixed message through the toggle's controller.
 */
package com.lorromex.display;

class StatusUpdater
    implements Runnable
{

    final InternalAudioToggle owner;
    final String message;

    StatusUpdater(InternalAudioToggle internalaudiotoggle, String message1)
    {
        owner = internalaudiotoggle;
        message = message1;
    }

    public void run()
    {
        owner.controller.showMessage(message);
    }
}
