package com.lorromex.capture;

/**
 * Keeps the marker file of a ScreencastTempFile fresh: rewrites it (and its timestamp) now and
 * then until the file is released.
 */
class TempFileMonitor implements Runnable {

    static final long REFRESH_MS = 10000;

    final ScreencastTempFile file;

    TempFileMonitor(ScreencastTempFile file) {
        this.file = file;
    }

    @Override
    public void run() {
        while (file.running) {
            try {
                Thread.sleep(REFRESH_MS);
            } catch (InterruptedException e) {
                // release() clears running before it interrupts
                continue;
            }
            file.writeFile();
        }
    }
}
