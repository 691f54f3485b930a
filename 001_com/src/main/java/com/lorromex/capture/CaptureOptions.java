/*
 * Declares how a capture line is opened from a microphone's native id.
 */
package com.lorromex.capture;

import javax.sound.sampled.TargetDataLine;

public interface CaptureOptions {
    TargetDataLine openLine(long micNativeId);
}
