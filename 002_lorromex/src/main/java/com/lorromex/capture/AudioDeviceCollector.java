/*
 * Collects the audio device names a device scan reports and picks one as the owner's microphone.
 * Names arrive one by one through onDeviceFound. onScanComplete makes the final choice and then
 * wakes a thread waiting on the owner.
 */
package com.lorromex.capture;

import java.util.ArrayList;
import java.util.List;

class AudioDeviceCollector implements DeviceListListener {

  List<String> devices;
  final AudioLineManager owner;

  AudioDeviceCollector(AudioLineManager owner_) {
    owner = owner_;
    devices = new ArrayList<String>();
  }

  public void addDevice(String name) {
    devices.add(name);
    // Each matching name overwrites the one before, so the last preferred device found wins.
    if (name.startsWith("Primary ") || name.startsWith("Mac OS X,CoreAudio")
        || name.equals("Built-in Microphone") || name.startsWith("AudioPCI")) {
      owner.micName = name;
    }
  }

  public void chooseDevice() {
    if (owner.micName == null) {
      for (String device : devices) {
        if (device.equals("Built-in Input")) {
          owner.micName = device;
          break;
        }
      }
    }
    // Fallback order is a name matched during the scan, then an exact "Built-in Input", then the
    // first name seen. With no devices, micName stays null.
    if (owner.micName == null && !devices.isEmpty()) {
      owner.micName = devices.get(0);
    }
    // notify needs the owner's monitor held, and it wakes one thread waiting on owner even when no
    // device was chosen.
    synchronized (owner) {
      owner.notify();
    }
  }

  public void onDeviceFound(String name) {
    addDevice(name);
  }

  public void onScanComplete() {
    chooseDevice();
  }
}
