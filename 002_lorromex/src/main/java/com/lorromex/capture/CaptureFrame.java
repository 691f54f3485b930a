/*
 * Plain holder pairing recorder settings with one captured image.
 */
package com.lorromex.capture;

import com.lorromex.common.media.Recorder;

import java.awt.image.BufferedImage;

class CaptureFrame {
    Recorder settings;
    BufferedImage image;
}
