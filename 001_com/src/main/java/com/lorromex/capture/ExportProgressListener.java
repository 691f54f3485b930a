/*
 * Adapts status reports to the hot key callback interface. Each reported string is passed to
 * onKey, and finish is passed to onDone.
 */
package com.lorromex.capture;

import com.lorromex.capture.tasks.StatusListener;

class ExportProgressListener implements StatusListener {
    final DefaultAudioSource owner;
    final HotKeyCallbacks listener;

    ExportProgressListener(DefaultAudioSource defaultaudiosource, HotKeyCallbacks audiodevicecollector) {
        owner = defaultaudiosource;
        listener = audiodevicecollector;
    }

    @Override
    public void report(String s, int i) {
        // The integer argument is dropped.
        listener.onKey(s);
    }

    @Override
    public void finish() {
        listener.onDone();
    }
}
