/*
 * Collects audio device names as onKey reports them one at a time. When onDone fires, it settles
 * the owner's selectedDevice. A name with a preferred prefix, or an exact preferred name, is
 * chosen as soon as it arrives. Failing that, the first "Built-in Input" entry is used, and after
 * that the first name seen. onDone ends by notifying on the owner's monitor, which wakes a thread
 * waiting there for the choice.
 */
package com.lorromex.capture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AudioDeviceCollector implements HotKeyCallbacks {
    final DefaultAudioSource owner;
    List deviceNames = new ArrayList();

    AudioDeviceCollector(DefaultAudioSource defaultAudioSource) {
        owner = defaultAudioSource;
    }

    @Override
    public void onKey(String s) {
        deviceNames.add(s);
        if (s.startsWith("Primary ") || s.startsWith("Mac OS X,CoreAudio") || s
                .equals("Built-in Microphone") || s.startsWith("AudioPCI")) {
            // A later matching name overwrites an earlier one, so the last preferred device
            // reported wins.
            owner.selectedDevice = s;
            return;
        }
    }

    @Override
    public void onDone() {
        if (owner.selectedDevice == null) {
            Iterator iterator = deviceNames.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    String s2 = (String) iterator.next();
                    if (s2.equals("Built-in Input")) {
                        owner.selectedDevice = s2;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // If no names were reported, selectedDevice stays null.
        if (owner.selectedDevice == null && !deviceNames.isEmpty()) {
            owner.selectedDevice = (String) deviceNames.get(0);
        }
        synchronized (owner) {
            owner.notify();
        }
    }
}
