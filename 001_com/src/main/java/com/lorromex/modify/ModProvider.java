/*
 * Replaces ModFactory's default stream creation for a path when set.
 */
package com.lorromex.modify;

import com.lorromex.CaptureStreams;

public interface ModProvider {
    CaptureStreams provide(String path);
}
