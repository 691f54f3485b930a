package com.lorromex.capture;

public interface CaptureMarker {
}
