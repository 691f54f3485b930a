/*
 * Supplies filtered capture streams, either wrapping given streams with size, overlay, background
 * and speed options or building them for a PreviewPlayer.
 */
package com.lorromex.capture.tasks;

import com.lorromex.CaptureStreams;

import java.awt.Color;
import java.awt.Dimension;

public interface FrameFilterFactory
{
    public CaptureStreams applyFilter(CaptureStreams streams, Dimension size, boolean hideOverlay, Color background, boolean fastMode);

    public CaptureStreams applyPreviewFilter(PreviewPlayer previewPlayer);
}
