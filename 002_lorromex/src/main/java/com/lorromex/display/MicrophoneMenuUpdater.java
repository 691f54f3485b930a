/*
 * Records each device name found during a scan in the owning state's usedDevices. When the scan
 * completes, it queues a MicrophoneAddTask on the AWT event queue.
 */
package com.lorromex.display;

import com.lorromex.capture.DeviceListListener;
import com.lorromex.common.Logger;

import java.awt.EventQueue;

class MicrophoneMenuUpdater implements DeviceListListener {

    final PopupMenu menu;
    final MicMenuState owner;

    MicrophoneMenuUpdater(MicMenuState owner, PopupMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    public void addMicrophone(String microphone) {
        Logger.debug((Object) ("Adding mic to menu: " + microphone));
        owner.owner.usedDevices.add(microphone);
    }

    public void refreshMicrophones() {
        // invokeLater only queues the task, so onScanComplete returns without waiting for it to
        // run.
        EventQueue.invokeLater(new MicrophoneAddTask(this));
    }

    public void onDeviceFound(String name) {
        addMicrophone(name);
    }

    public void onScanComplete() {
        refreshMicrophones();
    }
}
