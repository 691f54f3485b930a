/*
 * Starts a CommandServer on the given port with a CommandHandler and keeps a single CaptureManager
 * in a static field that the static lookups search. stop runs the shutdown command with an empty
 * request and only logs a failure.
 */
package com.lorromex.proxy;

import com.lorromex.common.CommandServer;
import com.lorromex.common.Log;
import com.lorromex.proxy.Capture.CaptureState;

import java.util.Iterator;

public class CaptureServer {

    private CommandServer server;
    
    static CaptureManager captureManager;
    
    public void start(final int port) {
    	captureManager = new CaptureManager();
        server = new CommandServer(port, new CommandHandler(this));
    }
    
    public void stop() {
    	try {
    		Command.shutdown.execute(new CaptureRequest());
    	} catch (Exception e) {
    	    Log.error("Failed to shutdown server!", e);
    	}
    }
    
    static Capture getActiveCapture() {
    	for (Iterator itr = captureManager.getCaptureList().iterator(); itr.hasNext(); ) {
    		Capture capture = (Capture) itr.next();
    		// Returns the first capture in the Recording, RecordingPaused or RecordingError state;
    		// RecordingIncomplete ones left from an earlier run are skipped.
    		if (capture.getCaptureState().name().startsWith("Recording") && capture.getCaptureState() != CaptureState.RecordingIncomplete) {
    			return capture;
    		}
    	}
		return null;
    }

    static Capture getCaptureById(long captureId) {
    	// A linear scan that returns null when no capture has the id.
    	for (Iterator itr = captureManager.getCaptureList().iterator(); itr.hasNext(); ) {
    		Capture capture = (Capture) itr.next();
    		if (capture.getId() == captureId) {
    			return capture;
    		}
    	}
    	return null;
    }
}
