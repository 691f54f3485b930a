/*
 * Runs at JVM shutdown. If AudioLineManager's shared line is still open, it stops, flushes and
 * closes it and clears the line and format without consulting the user set.
 */
package com.lorromex.common;

final class MainLineShutdownHook implements Runnable {
    public void run() {
        if (AudioLineManager.sourceLine != null) {
            Logger.warn("---- Closing main source line from shutdown hook!: " + AudioLineManager.sourceLine);
            AudioLineManager.sourceLine.stop();
            AudioLineManager.sourceLine.flush();
            AudioLineManager.sourceLine.close();
            AudioLineManager.sourceLine = null;
            AudioLineManager.sourceFormat = null;
        }
    }
}
