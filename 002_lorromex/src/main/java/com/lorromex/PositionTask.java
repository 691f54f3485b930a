/*
 * Thread that drives playback by polling the controller's state for the playback position. It
 * reports progress to the listeners as the position moves and calls setPosition on the
 * controller's source once the position has reached it. When the state stops giving a position,
 * the loop steps on by 10 ms until the source is ahead, then ends; the finally block closes the
 * source and tells the callback and listeners whether the loop ended without an exception.
 */
package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;

import java.util.List;

class PositionTask extends Thread {
    final PlaybackController controller;

    PositionTask(PlaybackController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        boolean done = false;
        long lastPos = 0L;
        long currentPos = 0L;
        long totalPos = 0L;
        long lastEmitted = -1L;
        try {
            Logger.info("Starting position tasks.");
            while (true) {
                long newPos = this.controller.state.getPosition();
                if (newPos == -1L && currentPos + 10L <= totalPos) {
                    break;
                }

                currentPos = newPos == -1L ? currentPos + 10L : newPos;
                // Reports need more than 30 ms of movement since the last one; starting from -1,
                // the first comes at position 30.
                if (lastEmitted != currentPos && currentPos - lastEmitted > 30L) {
                    for (final StatusListener listener : (List<StatusListener>) this.controller.listeners) {
                        listener.onProgress(currentPos);
                    }
                    lastEmitted = currentPos;
                }

                totalPos = this.controller.source.getPosition();
                if (totalPos == -1L) {
                    Logger.info("Position task returned no position so bailing.");
                    break;
                }

                // The source is advanced only once the playback position is within 10 ms of its
                // next position, otherwise the thread sleeps 10 ms; while running, lastTime gets
                // the gap between consecutive advances, and a pause resets lastPos so that gap
                // isn't measured across it.
                if (currentPos + 10L >= totalPos) {
                    if (this.controller.state.isRunning() && lastPos > 0L) {
                        this.controller.lastTime = currentPos - lastPos;
                    }
                    lastPos = (this.controller.state.isRunning() ? currentPos : 0L);
                    this.controller.source.setPosition(currentPos);
                    if (this.controller.callback != null) {
                        this.controller.callback.onProgress(currentPos);
                    }
                } else {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ie) {
                        // Non-Fatal.
                    }
                }
            }

            done = true;
        } catch (Exception ieo) {
            Logger.logException(ieo);
        } finally {
            Logger.info("Finishing position task. (last pos: " + lastPos + ")");
            this.controller.source.close();
            if (this.controller.callback != null) {
                this.controller.callback.onDone(done);
            }
            for (final StatusListener next2 : (List<StatusListener>) this.controller.listeners) {
                next2.onDone(done);
            }
            Logger.info("Exiting position task thread.");
        }
    }

}
