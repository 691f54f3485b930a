/*
 * Starts the back end. main sets the app temp folder, then start creates the CaptureManager that
 * commands reach through the static recorder field and opens a LocalServer whose requests go to
 * CommandHandler. The static lookups search the capture list for the active capture or for a given
 * id.
 */
package com.lorromex.proxy;

import com.lorromex.common.AppConstants;
import com.lorromex.common.AppTmpDir;
import com.lorromex.common.LocalServer;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;
import com.lorromex.proxy.Capture.CaptureState;

import java.io.File;

public class ProxyServer {

    /**
     * Starts the back end: args are the app temp folder (default: one in the system temp folder)
     * and the port (default: the first of AppConstants.keys).
     */
    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + File.separator + AppConstants.appName);
        dir.mkdirs();
        // The temp folder must be set before start, because the CaptureManager constructor reads
        // it.
        AppTmpDir.setTmpDir(new TempDirectory(dir.getAbsolutePath() + File.separator));
        // A port argument that is not a number throws NumberFormatException.
        new ProxyServer().start(args.length > 1 ? Integer.parseInt(args[1]) : AppConstants.keys[0]);
    }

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
     * Returns the first capture in a Recording state other than RecordingIncomplete, such as
     * Recording or RecordingPaused, or null if there is none.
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

    static Capture findCaptureById(long captureId) {
        for(Capture c : recorder.getCaptures()) {
            if(c.getId() == captureId) return c;
        }
        return null;
    }
}
