/*
 * Runs the native listener with the given arguments; on failure, shuts down the capture listener
 * and notifies the failure listener, each only if set.
 */
package com.lorromex;

import com.lorromex.common.Log;

class NativeRunner implements Runnable {

    final String[] args;

    NativeRunner(String[] someArgs) {
        args = someArgs;
    }

    public void run() {
        Log.info("Calling run for the native stuff.");
        if (!Native.runListener(args)) {
            Log.info("Failed to setup mouse listner");
            if (Native.captureListener != null) Native.captureListener.shutdown();
            if (Native.failureListener != null) Native.failureListener.onFailure();
        }
        Log.info("Native run thread exiting");
    }
}
