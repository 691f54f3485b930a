package com.lorromex;

/**
 * Forwards frames to the play image container.
 */
class PlayImageAdapter implements FrameListener {
    /**
     * Simple adapter passing each shown frame straight to the container.
     */
    final PlayImageContainer container;

    PlayImageAdapter(PlayImageContainer c) { container = c; }

    public void onFrame(TimedFrame frame) {
        container.setFrame(frame);
    }
}
