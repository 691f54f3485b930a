/*
 * Starts a new thread at construction running the Runnable wrapped in WatchdogThread. stop sets
 * the stopped flag and interrupts that thread.
 */
package com.lorromex.common;

public class InterruptibleRunner {

    private Thread thread;
    boolean stopped = false;

    public InterruptibleRunner(Runnable runnable) {
        thread = new Thread(new WatchdogThread(this, runnable));
        thread.start();
    }


    public void stop() {
        stopped = true;
        thread.interrupt();
    }
}
