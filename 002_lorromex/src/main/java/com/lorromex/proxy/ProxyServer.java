package com.lorromex.proxy;

import com.lorromex.common.LocalServer;
import com.lorromex.common.Logger;
import com.lorromex.proxy.Capture.CaptureState;

public class ProxyServer {

    static CaptureManager recorder;
    private LocalServer server;

    public void start(int port) {
        recorder = new CaptureManager();
        server = new LocalServer(port, new CommandHandler(this));
    }

    public void stop() {
        try {
            Server.Command.shutdown.execute(new CaptureRequest());
        } catch (Exception e1) {
            Logger.error("Failed to shutdown server!", e1);
        }
    }

    /**
     * Returns the first capture whose state starts with "Recording", skipping RecordingIncomplete,
     * which only marks a capture left over from an earlier run.
     */
    static Capture findActiveCapture() {
        for(Capture c : recorder.getCaptures()) {
            if(c.getCaptureState().name().startsWith("Recording") &&
               c.getCaptureState() != CaptureState.RecordingIncomplete) {
                return c;
            }
        }
        return null;
    }

    /**
     * Linear scan of the persisted list; returns null when no capture has that id.
     */
    static Capture findCaptureById(long captureId) {
        for(Capture c : recorder.getCaptures()) {
            if(c.getId() == captureId) return c;
        }
        return null;
    }
}
