/*
 * Callback receiving frames through onFrame and an end notice through onClose.
 */
package com.lorromex.display;

public interface FrameListener {
    void onFrame(final DraggableFrame frame);

    void onClose();
}
