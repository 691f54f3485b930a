package com.lorromex;

/**
 * Forwards frames to the play image container.
 */
class PlayImageAdapter implements FrameConsumer {
    /**
     * Simple adapter passing each shown frame straight to the container.
     */
    final PlayImageContainer container;

    PlayImageAdapter(PlayImageContainer c) { container = c; }

    public void showFrame(TimedFrame frame) {
        container.setFrame(frame);
    }
}
