package com.lorromex;

public interface FrameConsumer {

    /**
     * Consume the next frame in the sequence.
     * @param frame a frame to load with the image.
     */
    int consumeFrame(EmptyFrame frame);

    /**
     * Pushes out any frames held back by consumeFrame.
     */
    void flush();
}
