/*
 * Passes each received timed frame straight to the container as its captured mouse frame.
 */
package com.lorromex;

class PlayImageListener implements FrameListener {
    final PlayImageContainer container;

    PlayImageListener(PlayImageContainer container) {
        this.container = container;
	}

    @Override
    public void onFrame(TimedFrame frame) {
        container.setCapturedMouse(frame);
	}

}
