package com.lorromex.proxy;

import com.lorromex.common.Log;
import com.lorromex.common.ThreadUtil;

/**
 * A bit over cautious thread for shutting the app down. Just tries and tries to shut things
 * down nicely.
 */
    class ShutdownRunnable implements Runnable {
        /**
         * The command which started the shutdown.
         */
        final Server.Command owner;

        /**
         * Creates the new shutdown thread.
         */
        ShutdownRunnable(Server.Command owner) {
            this.owner = owner;
        }

        public void run() {
            try {
                Log.debug("Performing shutdown...");
                // Errors stopping the capture are only logged so that the exit below still
                // happens.
                CaptureServer.captureManager.stopCurrentCapture();
            }
            catch (Exception e) {
                // We are in shutdown mode, just log this error but still exit.
                Log.error("Failed to call shutdown but still exiting...", e);
            }

            // Give ourselves some time to shut down without the JVM killing us. Note if this is
            // too long, the program won't exit immediately but no biggie.
            ThreadUtil.sleep(1000L);

            Log.debug("Calling system exit.");
            // Always exits with status 0, even when stopping the capture failed.
            System.exit(0);
        }
    }
