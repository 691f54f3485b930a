/*
 * Supplies images by grabbing the screen through the capturer's robot, using the marker state's
 * bounds as read at each capture.
 */
package com.lorromex;

import java.awt.image.BufferedImage;

class ScreenCaptureSource implements ImageSource {
    final ScreenCapturer capturer;
    final MarkerState bounds;

    ScreenCaptureSource(ScreenCapturer aCapturer, MarkerState aBounds) {
        capturer = aCapturer;
        bounds = aBounds;
    }

    public BufferedImage captureImage() {
        return capturer.robot.createScreenCapture(bounds.getBounds());
    }
}
