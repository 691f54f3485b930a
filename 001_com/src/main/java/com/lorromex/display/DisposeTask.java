/*
 * Tears down a display container on the task's thread. It first removes the state listener, then
 * drops the container's references and unregisters its key handler. The listener must be removed
 * before settings is nulled, because it is reached through that field.
 */
package com.lorromex.display;

import com.lorromex.common.KeyHooks;

class DisposeTask implements Runnable
{
    final DisplayContainer container;
    
    DisposeTask(final DisplayContainer container) {
        this.container = container;
    }
    
    public void run() {
        this.container.settings.removeListener(this.container.stateListener);
        this.container.parent = null;
        this.container.controlsPanel = null;
        this.container.settings = null;
        this.container.skin = null;
        this.container.controls = null;
        this.container.spacings = null;
        this.container.buffer = null;
        this.container.playback = null;
        KeyHooks.unregister(this.container.keyHandler);
    }
}
